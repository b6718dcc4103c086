/*
 * Declares the app's HTTP API as a Retrofit interface and builds the client that serves it. The
 * constructor assembles an OkHttp client that logs each call and attaches the stored JWT. It then
 * binds Retrofit to RestConfig.ENDPOINT with a Gson converter, so each method yields a Call whose
 * body is parsed into a raw JsonObject. getService builds the interface proxy on first use and
 * returns that same proxy afterwards. The converters in this package take such JsonObjects, or
 * arrays drawn from them, and build typed response objects.
 */
package com.selvanor.app.dal.webServices;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class FamousApiClient {

    /**
     * Every endpoint returns Call<JsonObject>, leaving the mapping to typed objects to the caller.
     * Paths start with a slash, so Retrofit resolves them from the host root of the base URL
     * rather than appending them to any path the base URL holds.
     */
    public interface FamousApiService {

        @FormUrlEncoded
        @POST("/api/report")
        Call<JsonObject> report(@Field("resourceId") String resourceId,
                                @Field("resourceType") boolean resourceType,
                                @Field("reportType") int reportType,
                                @Field("description") String description);

        @GET("/api/getSettings")
        Call<JsonObject> getSettings();

        /**
         * The boxed Boolean lets a caller pass null, in which case Retrofit leaves pushEnabled out
         * of the form body instead of sending a value.
         */
        @FormUrlEncoded
        @POST("/api/updateSettings")
        Call<JsonObject> updateSettings(@Field("pushEnabled") Boolean pushEnabled);

        @FormUrlEncoded
        @POST("/api/contactUs")
        Call<JsonObject> contactUs(@Field("email") String email,
                                   @Field("content") String content);

        @FormUrlEncoded
        @POST("/api/suggestContest")
        Call<JsonObject> suggestContest(@Field("title") String title,
                                        @Field("description") String description);

        @FormUrlEncoded
        @POST("/api/updateUser")
        Call<JsonObject> updateUser(@Field("userId") String userId,
                                    @Field("username") String username,
                                    @Field("fullname") String fullname,
                                    @Field("biography") String biography);

        @FormUrlEncoded
        @POST("/api/updateVideo")
        Call<JsonObject> updateVideo(@Field("videoId") String videoId,
                                     @Field("uploaded") boolean uploaded,
                                     @Field("description") String description);

        @FormUrlEncoded
        @POST("/api/deleteVideo")
        Call<JsonObject> deleteVideo(@Field("videoId") String videoId);

        @FormUrlEncoded
        @POST("/api/likeVideo")
        Call<JsonObject> likeVideo(@Field("videoId") String videoId);

        @FormUrlEncoded
        @POST("/api/addVideo")
        Call<JsonObject> addVideo(@Field("contestId") String contestId,
                                  @Field("description") String description);

        /**
         * A null contestId is left out of the query string rather than sent empty.
         */
        @GET("/api/getContestAudio")
        Call<JsonObject> getContestAudio(@Query("contestId") String contestId);

        /**
         * Here keyword and page travel in the POST body, unlike the GET listings, which put page
         * in the query string.
         */
        @FormUrlEncoded
        @POST("/api/searchByUsername")
        Call<JsonObject> searchByUsername(@Field("keyword") String keyword,
                                          @Field("page") int page);

        @GET("/api/getUserProfile")
        Call<JsonObject> getUserProfile(@Query("userId") String userId);

        /**
         * GET parameters are appended to the URL, so getUserVideos("u1", 2) requests
         * /api/getUserVideos?userId=u1&page=2.
         */
        @GET("/api/getUserVideos")
        Call<JsonObject> getUserVideos(@Query("userId") String userId,
                                       @Query("page") int page);

        @GET("/api/getUserFans")
        Call<JsonObject> getUserFans(@Query("userId") String userId,
                                     @Query("page") int page);

        @FormUrlEncoded
        @POST("/api/followUser")
        Call<JsonObject> followUser(@Field("userId") String userId,
                                    @Field("following") boolean following);

        @GET("/api/getPopularVideos")
        Call<JsonObject> getPopularVideos(@Query("page") int page);

        @FormUrlEncoded
        @POST("/api/deleteVideoComment")
        Call<JsonObject> deleteVideoComment(@Field("commentId") String commentId);

        @FormUrlEncoded
        @POST("/api/likeComment")
        Call<JsonObject> likeComment(@Field("commentId") String commentId);

        @FormUrlEncoded
        @POST("/api/addVideoComment")
        Call<JsonObject> addVideoComment(@Field("videoId") String videoId,
                                         @Field("commentText") String commentText);

        @GET("/api/getVideoComments")
        Call<JsonObject> getVideoComments(@Query("videoId") String videoId,
                                          @Query("page") int page);

        /**
         * Both getVideos methods hit the same path. This one sends no query, while the varargs
         * form adds one ids parameter per argument, so getVideos("a", "b") requests ids=a&ids=b.
         */
        @GET("/api/getVideos")
        Call<JsonObject> getVideos();

        @GET("/api/getVideos")
        Call<JsonObject> getVideos(@Query("ids") String... ids);

        /**
         * updateContest is overloaded on a primitive and a boxed seen. A primitive argument picks
         * this version and a Boolean picks the next one, where null makes Retrofit leave seen out
         * of the form.
         */
        @FormUrlEncoded
        @POST("/api/updateContest")
        Call<JsonObject> updateContest(@Field("contestId") String contestId,
                                       @Field("seen") boolean seen);

        @FormUrlEncoded
        @POST("/api/updateContest")
        Call<JsonObject> updateContest(@Field("contestId") String contestId,
                                       @Field("seen") Boolean seen);

        /**
         * Login, registration, password reset, onboarding and the temporary-JWT call live outside
         * /api. They still go through the same client, so they carry the Authorization header too,
         * empty when no JWT is stored.
         */
        @FormUrlEncoded
        @POST("/facebookLogin")
        Call<JsonObject> facebookLogin(@Field("email") String email,
                                       @Field("fbToken") String fbToken);

        @FormUrlEncoded
        @POST("/facebookRegister")
        Call<JsonObject> facebookRegister(@Field("email") String email,
                                          @Field("username") String username,
                                          @Field("fbToken") String fbToken);

        @FormUrlEncoded
        @POST("/api/updateUserFcmToken")
        Call<JsonObject> updateUserFcmToken(@Field("fcmToken") String fcmToken);

        @GET("/api/getUserNotificationsCount")
        Call<JsonObject> getUserNotificationsCount();

        @GET("/api/getUserNotifications")
        Call<JsonObject> getUserNotifications(@Query("userId") String userId,
                                              @Query("page") int page);

        @FormUrlEncoded
        @POST("/forgot-password")
        Call<JsonObject> forgotPassword(@Field("email") String email);

        @FormUrlEncoded
        @POST("/twitterHandler")
        Call<JsonObject> twitterHandler(@Field("accessToken") String accessToken,
                                        @Field("accessTokenSecret") String accessTokenSecret,
                                        @Field("username") String username);

        @GET("/getOnboarding")
        Call<JsonObject> getOnboarding();

        @FormUrlEncoded
        @POST("/register")
        Call<JsonObject> register(@Field("email") String email,
                                  @Field("username") String username,
                                  @Field("password") String password);

        @FormUrlEncoded
        @POST("/login")
        Call<JsonObject> login(@Field("email") String email,
                               @Field("password") String password);

        @GET("/api/getContestDetail")
        Call<JsonObject> getContestDetail(@Query("contestId") String contestId);

        @GET("/api/getContestRules")
        Call<JsonObject> getContestRules(@Query("contestId") String contestId);

        @GET("/api/getContestPrizes")
        Call<JsonObject> getContestPrizes(@Query("contestId") String contestId);

        @GET("/api/getContestTopVideos")
        Call<JsonObject> getContestTopVideos(@Query("contestId") String contestId,
                                             @Query("page") int page);

        @GET("/api/getContestTodayVideos")
        Call<JsonObject> getContestTodayVideos(@Query("contestId") String contestId,
                                               @Query("page") int page);

        @GET("/api/getNotifications")
        Call<JsonObject> getNotifications(@Query("page") int page);

        @GET("/generateTemporarJwt")
        Call<JsonObject> generateTemporaryJwt();

        @GET("/api/getContests")
        Call<JsonObject> getContests(@Query("page") int page);

        @FormUrlEncoded
        @POST("/api/updateNotificationSeenStatus")
        Call<JsonObject> updateNotificationSeenStatus(@Field("notificationId") String notificationId);
    }

    /**
     * Built once in the constructor; getService creates the service proxy from it.
     */
    private Retrofit mRetrofitClient;
    /**
     * Null until the first getService call.
     */
    private FamousApiService mFamousApiService;

    public FamousApiClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request bodies carry passwords and tokens, so only request and response lines are logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        AuthRequestInterceptor authRequestInterceptor = new AuthRequestInterceptor();

        // Application interceptors run in the order added: logging first, then auth. The logging
        // interceptor therefore sees each request before the Authorization header is attached.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(authRequestInterceptor)
                .build();

        // The Gson converter parses each response body into the JsonObject the interface declares.
        mRetrofitClient = new Retrofit.Builder()
                .baseUrl(RestConfig.ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Creates the proxy on the first call and caches it, so later calls return the same instance.
     */
    public FamousApiService getService() {
        if (mFamousApiService == null) {
            mFamousApiService = mRetrofitClient.create(FamousApiService.class);
        }
        return mFamousApiService;
    }
}
