/*
 * Loads the onboarding contest list in two chained asynchronous requests. The first asks the
 * service for a temporary JWT; on success the token is stored with FamousPrefsManager.setAuthJwt,
 * and only then is the onboarding request enqueued. Its "data.contests" array is converted and
 * handed to the caller's callback. A failure at either step goes to that same callback, and a
 * failed first step means the onboarding request is never sent.
 */
package com.selvanor.app.dal.remoteRepositories;

import com.selvanor.app.dal.webServices.FamousApiClient;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.converters.OnboardingConverter;
import com.selvanor.app.dal.webServices.converters.TemporaryJwtConverter;
import com.selvanor.app.dal.webServices.dto.OnboardingResponse;
import com.selvanor.app.dal.webServices.dto.TemporaryJwtResponse;
import com.selvanor.app.dal.webServices.exceptions.RetrofitErrorHandler;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.util.FamousPrefsManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnboardingRemoteRepository {

    private FamousApiClient.FamousApiService mFamousApiService;

    public OnboardingRemoteRepository(){
        mFamousApiService = new FamousApiClient().getService();
    }

    /**
     * Private, so it runs only as the first step of getOnboarding; it converts the whole "data"
     * object, not a nested key, into the token response.
     */
    private void getTemporaryJwt(final OnResponseCallback<TemporaryJwtResponse> onResponseCallback) {

        mFamousApiService.generateTemporaryJwt().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    JsonObject jsonObject = jsonObj.get("data").getAsJsonObject();
                    onResponseCallback.onSuccess(TemporaryJwtConverter.fromJsonObject(jsonObject));


                } catch (WebApiException e){
                    onResponseCallback.onFailure(e);
                } catch (Exception e){
                    // Wraps any parsing error in a WebApiException carrying only its message, so
                    // the caller handles one exception type.
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Exception e = RetrofitErrorHandler.assertForErrors(t);
                onResponseCallback.onFailure(e);
            }
        });
    }

    public void getOnboarding(final OnResponseCallback<OnboardingResponse> onResponseCallback) {

        // The onboarding request is created inside this success callback, so it cannot start
        // before a token has arrived.
        getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
            @Override
            public void onSuccess(TemporaryJwtResponse temporaryJwt) {
                // The token is saved before the second request is enqueued and stays saved even if
                // that request later fails.
                FamousPrefsManager.setAuthJwt(temporaryJwt.getTemporaryJwt());

                mFamousApiService.getOnboarding().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {

                            RetrofitErrorHandler.assertForErrors(response);

                            JsonObject jsonObj = response.body();
                            // Expects {"data":{"contests":[...]}}; a missing or wrongly typed
                            // field throws inside the try and is reported as a WebApiException.
                            JsonArray jsonArray = jsonObj.get("data").getAsJsonObject().get("contests").getAsJsonArray();
                            onResponseCallback.onSuccess(OnboardingConverter.fromJsonObject(jsonArray));

                        } catch (WebApiException e){

                            onResponseCallback.onFailure(e);

                        } catch (Exception e){

                            onResponseCallback.onFailure(new WebApiException(e.getMessage()));

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Exception e = RetrofitErrorHandler.assertForErrors(t);
                        onResponseCallback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A token failure is forwarded unchanged and ends the chain; no onboarding request
                // is made.
                onResponseCallback.onFailure(e);
            }
        });
    }
}
