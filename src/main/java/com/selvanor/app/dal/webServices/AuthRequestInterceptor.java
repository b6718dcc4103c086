/*
 * Adds an Authorization header to every request sent through the OkHttp client it is installed on,
 * built from the JWT that FamousPrefsManager holds. It then passes the rebuilt request on down the
 * chain.
 */
package com.selvanor.app.dal.webServices;

import com.selvanor.app.util.FamousPrefsManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthRequestInterceptor implements Interceptor {

    private final String AUTHORIZATION = "Authorization";
    private final String AUTH_PREFIX = "Bearer ";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // With no stored JWT the header is still added, with an empty value. Otherwise it is the
        // Bearer prefix followed by the token.
        builder.addHeader(AUTHORIZATION, FamousPrefsManager.getAuthJwt() == null ? "" : AUTH_PREFIX + FamousPrefsManager.getAuthJwt());

        return chain.proceed(builder.build());
    }
}
