package com.selvanor.app.dal.webServices;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Same set-up as FamousApiClient (base URL, bearer token, logging) for the multipart uploads.
 */
public class FamousUploadClient {

    public interface FamousUploadService {

        /**
         * Exactly five parts, each one picture; the server answers with the updated user in
         * data.user.
         */
        @Multipart
        @POST("/api/uploadProfilePictures")
        Call<JsonObject> uploadProfilePictures(@Part MultipartBody.Part picture1,
                                               @Part MultipartBody.Part picture2,
                                               @Part MultipartBody.Part picture3,
                                               @Part MultipartBody.Part picture4,
                                               @Part MultipartBody.Part picture5);
    }

    private Retrofit mRetrofitClient;
    private FamousUploadService mFamousUploadService;

    public FamousUploadClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The bodies are image files, so only request and response lines are logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        AuthRequestInterceptor authRequestInterceptor = new AuthRequestInterceptor();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(authRequestInterceptor)
                .build();

        mRetrofitClient = new Retrofit.Builder()
                .baseUrl(RestConfig.ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public FamousUploadService getService() {
        if (mFamousUploadService == null) {
            mFamousUploadService = mRetrofitClient.create(FamousUploadService.class);
        }
        return mFamousUploadService;
    }
}
