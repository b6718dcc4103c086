/*
 * Wraps the contest endpoints of the API service in asynchronous requests and turns each JSON
 * reply into a response object for the caller's OnResponseCallback. Each request method follows
 * the same path: enqueue the call, check the reply with RetrofitErrorHandler, take one named
 * object or array out of the top-level "data" object, pass it to a converter, then report success
 * or failure. The only state is the service built in the constructor, which every request method
 * uses. Parsing errors reach the caller wrapped in WebApiException, except in updateContest, which
 * forwards them unwrapped.
 */
package com.selvanor.app.dal.remoteRepositories;

import com.selvanor.app.dal.webServices.FamousApiClient;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.converters.AudiosConverter;
import com.selvanor.app.dal.webServices.converters.ContestConverter;
import com.selvanor.app.dal.webServices.converters.ContestPrizeConverter;
import com.selvanor.app.dal.webServices.converters.ContestRuleConverter;
import com.selvanor.app.dal.webServices.converters.ContestsConverter;
import com.selvanor.app.dal.webServices.converters.SuggestContestConverter;
import com.selvanor.app.dal.webServices.converters.UpdateContestConverter;
import com.selvanor.app.dal.webServices.dto.AudiosResponse;
import com.selvanor.app.dal.webServices.dto.ContestPrizesResponse;
import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.selvanor.app.dal.webServices.dto.ContestRuleResponse;
import com.selvanor.app.dal.webServices.dto.ContestsResponse;
import com.selvanor.app.dal.webServices.dto.SuggestContestResponse;
import com.selvanor.app.dal.webServices.dto.UpdateContestResponse;
import com.selvanor.app.dal.webServices.exceptions.RetrofitErrorHandler;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * No request stores anything on the instance, so several requests can be in flight at once, each
 * reporting only to its own callback.
 */
public class ContestRemoteRepository {

    /**
     * Built once in the constructor and reused by every request method below.
     */
    private FamousApiClient.FamousApiService mFamousApiService;

    public ContestRemoteRepository(){
        mFamousApiService = new FamousApiClient().getService();
    }

    /**
     * The page number is passed straight to the service, with no range check here.
     */
    public void getContests(int page, final OnResponseCallback<ContestsResponse> onResponseCallback){

        // The method returns at once; the caller hears back only from onResponse or onFailure
        // below, and only one of them runs.
        mFamousApiService.getContests(page).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    // Its return value is ignored, so it can stop the success path only by
                    // throwing; a WebApiException thrown here reaches the first catch and is
                    // forwarded as is.
                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    // Expects a body shaped like {"data":{"contests":[...]}}. With Gson, a missing
                    // key makes get return null, which fails with a NullPointerException, and a
                    // value of the wrong kind makes getAsJsonObject or getAsJsonArray throw an
                    // IllegalStateException; both end in the generic catch.
                    JsonArray jsonArray = jsonObj.get("data").getAsJsonObject().get("contests").getAsJsonArray();
                    onResponseCallback.onSuccess(ContestsConverter.fromJsonObject(jsonArray));

                } catch (WebApiException e){

                    onResponseCallback.onFailure(e);

                } catch (Exception e){

                    // Only the message is kept, so the original exception type and stack trace do
                    // not reach the caller, and the message can be null, for example for a
                    // NullPointerException.
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // This overload takes the Throwable from a transport failure, such as no
                // connection, and returns the exception that is passed on.
                Exception e = RetrofitErrorHandler.assertForErrors(t);
                onResponseCallback.onFailure(e);

            }
        });

    }

    public void getContestRules(String contestId, final OnResponseCallback<ContestRuleResponse> onResponseCallback) {

        mFamousApiService.getContestRules(contestId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    // Reads the single "contest" object rather than an array; getContestPrizes and
                    // getContestDetails read the same path but use different converters.
                    JsonObject jsonObjContest = jsonObj.get("data").getAsJsonObject().get("contest").getAsJsonObject();
                    onResponseCallback.onSuccess(ContestRuleConverter.fromJsonObject(jsonObjContest));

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

    public void getContestPrizes(String contestId, final OnResponseCallback<ContestPrizesResponse> onResponseCallback) {

        mFamousApiService.getContestPrizes(contestId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    // Same "data.contest" path as the rules request; only ContestPrizeConverter
                    // decides which fields are used.
                    JsonObject jsonObjContest = jsonObj.get("data").getAsJsonObject().get("contest").getAsJsonObject();
                    onResponseCallback.onSuccess(ContestPrizeConverter.fromJsonObject(jsonObjContest));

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

    public void getContestDetails(String contestId, final OnResponseCallback<ContestResponse> onResponseCallback) {

        mFamousApiService.getContestDetail(contestId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    // ContestConverter gets the whole contest object from the detail endpoint.
                    JsonObject jsonObjContest = jsonObj.get("data").getAsJsonObject().get("contest").getAsJsonObject();
                    onResponseCallback.onSuccess(ContestConverter.fromJsonObject(jsonObjContest));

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

    public void getContestAudio(String contestId, final OnResponseCallback<AudiosResponse> onResponseCallback) {

        mFamousApiService.getContestAudio(contestId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    // Audio comes back as an array under "data.audios", so a missing array fails
                    // the same way as a missing contests list.
                    JsonArray jsonArray = jsonObj.get("data").getAsJsonObject().get("audios").getAsJsonArray();
                    onResponseCallback.onSuccess(AudiosConverter.fromJsonObject(jsonArray));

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

    /**
     * The title and description are sent as given; the reply's "data.contest" object is converted
     * into the response.
     */
    public void suggestContest(String title, String description , final OnResponseCallback<SuggestContestResponse> onResponseCallback) {

        mFamousApiService.suggestContest(title,description).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {

                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    JsonObject jsonObjContest = jsonObj.get("data").getAsJsonObject().get("contest").getAsJsonObject();

                    onResponseCallback.onSuccess(SuggestContestConverter.fromJsonObject(jsonObjContest));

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

    /**
     * Sends the seen flag for one contest; the reply lists contests under "data.seen_contests",
     * which is converted as a whole.
     */
    public void updateContest(String contestId, boolean isSeen, final OnResponseCallback<UpdateContestResponse> onResponseCallback) {

        mFamousApiService.updateContest(contestId,isSeen).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    JsonObject jsonObj = response.body();
                    JsonArray jsonArray = jsonObj.get("data").getAsJsonObject().get("seen_contests").getAsJsonArray();

                    onResponseCallback.onSuccess(UpdateContestConverter.fromJsonObject(jsonArray));

                } catch (WebApiException e){
                    onResponseCallback.onFailure(e);
                } catch (Exception e){
                    // Unlike the other methods, parsing errors here are forwarded unchanged, so
                    // the caller may receive a NullPointerException or IllegalStateException
                    // instead of a WebApiException.
                    onResponseCallback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures here are wrapped in a plain Exception without going through
                // RetrofitErrorHandler, so callers see a different exception type from this method
                // than from the others.
                Exception e = new Exception(t);
                onResponseCallback.onFailure(e);
            }
        });
    }
}
