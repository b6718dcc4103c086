/*
 * Turns Retrofit outcomes into WebApiException. One method checks a finished response at two
 * levels, first the HTTP status and then a status object in the JSON body, and throws on failure.
 * The other maps a failure throwable to an exception for the caller.
 */
package com.selvanor.app.dal.webServices.exceptions;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.google.gson.JsonObject;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Response;

public class RetrofitErrorHandler {

    /**
     * Intended for special assert on the retrofit error instance for specific API
     */
    public static void assertForErrors(Response<JsonObject> response) throws WebApiException {

        // Only exactly 200 passes; any other code, 204 included, throws with the HTTP code and
        // reason phrase.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new WebApiException(response.code(), response.message());
        } else {
            JsonObject statusJsonObject = response.body().get("status").getAsJsonObject();
            // An HTTP 200 with body {"status":{"code":401,"msg":"x"}} throws code 401 with message
            // x; a status object without "code" passes.
            if (statusJsonObject.has("code") && statusJsonObject.get("code").getAsInt() != HttpURLConnection.HTTP_OK) {
                throw new WebApiException(statusJsonObject.get("code").getAsInt(), statusJsonObject.get("msg").getAsString());
            }
        }
    }

    /**
     * Returns rather than throws: timeouts, unknown hosts and refused connections all get the same
     * localized message with error code -1; anything else is wrapped in a plain Exception.
     */
    public static Exception assertForErrors(Throwable t) {
        if ((t instanceof SocketTimeoutException) || (t instanceof UnknownHostException)) {
            return new WebApiException(FamousApp.getInstance().getString(R.string.error_connection_to_server));
        } else if (t instanceof ConnectException) {
            return new WebApiException(FamousApp.getInstance().getString(R.string.error_connection_to_server));
        } else {
            return new Exception(t);
        }
    }

}
