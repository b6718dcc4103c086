/*
 * Wraps the user-related endpoints of the web API in callback methods. Each public method builds a
 * call on the service created in the constructor, enqueues it, and reports the result later
 * through an OnResponseCallback. A response first goes through
 * RetrofitErrorHandler.assertForErrors. Then the body's "data" object is unwrapped to one named
 * member, which is handed to a converter or read directly. Errors from that check, from parsing
 * the body and from the transport all reach the caller's onFailure; the two seen-status methods
 * only print errors, and the nested classes hold constants passed to report.
 */
package com.selvanor.app.dal.remoteRepositories;

import com.selvanor.app.dal.webServices.FamousApiClient;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.converters.FollowUserConverter;
import com.selvanor.app.dal.webServices.converters.NotificationsConverter;
import com.selvanor.app.dal.webServices.converters.ReportConverter;
import com.selvanor.app.dal.webServices.converters.SettingsConverter;
import com.selvanor.app.dal.webServices.converters.UserConverter;
import com.selvanor.app.dal.webServices.converters.UsersConverter;
import com.selvanor.app.dal.webServices.dto.FollowUserResponse;
import com.selvanor.app.dal.webServices.dto.NotificationsResponse;
import com.selvanor.app.dal.webServices.dto.ReportResponse;
import com.selvanor.app.dal.webServices.dto.SettingsResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.dto.UsersResponse;
import com.selvanor.app.dal.webServices.exceptions.RetrofitErrorHandler;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.model.Notification;
import com.selvanor.app.util.FamousPrefsManager;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The only state is the service field, so calls share nothing. Two requests started back to back
 * may complete in either order.
 */
public class UserRemoteRepository {
    /**
     * Set once in the constructor and used by every request method. Each repository instance
     * builds its own client through a new FamousApiClient.
     */
    private FamousApiClient.FamousApiService mFamousApiService;

    public UserRemoteRepository() {
        mFamousApiService = new FamousApiClient().getService();
    }

    /**
     * Loads the signed-in user's profile. The account id is read from FamousPrefsManager when this
     * method runs, not when the response arrives. Anything thrown while reading it reaches the
     * caller directly, because it happens before enqueue and outside the callback.
     */
    public void getUserProfile(final OnResponseCallback<UserResponse> onResponseCallback) {
        final String accountId = FamousPrefsManager.getCurrentUser().getUserId();

        // enqueue returns at once, and exactly one of onResponse or onFailure below runs later for
        // this call.
        mFamousApiService.getUserProfile(accountId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Must run before the body is touched. When it throws a WebApiException, the
                    // first catch forwards it unchanged and the body is never parsed.
                    RetrofitErrorHandler.assertForErrors(response);

                    // Expects a body shaped as {"data": {"user": {...}}}. If "data" or "user" is
                    // absent, Gson's get returns null and the chained getAsJsonObject throws
                    // NullPointerException. If either is present but is not an object, Gson throws
                    // IllegalStateException. Both land in the second catch.
                    onResponseCallback.onSuccess(
                            UserConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("user").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    // The order of the catches matters. A WebApiException passes through the first
                    // catch unchanged. Anything else, including a parse error, a converter
                    // exception or an exception thrown by the caller's own onSuccess, is rebuilt
                    // here from its message alone. The original type and stack are dropped, and in
                    // the onSuccess case the caller receives onFailure after onSuccess.
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network-level failures arrive here instead of onResponse. The Throwable overload
                // of the handler produces the value passed to onFailure, so this path never calls
                // onSuccess.
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Same flow as the no-argument overload, but for a caller-supplied user id. FamousPrefsManager
     * is not consulted, so this can fetch profiles other than the signed-in one.
     */
    public void getUserProfile(String userId, final OnResponseCallback<UserResponse> onResponseCallback) {

        mFamousApiService.getUserProfile(userId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            UserConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("user").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Searches users by keyword one page at a time. The page number is forwarded unchanged, so
     * whether the first page is 0 or 1 is decided by the API. The list comes from the "users"
     * array; an object there makes getAsJsonArray throw, and the caller gets a wrapped
     * WebApiException.
     */
    public void searchByUsername(String keyword, int page,
                                 final OnResponseCallback<UsersResponse> onResponseCallback) {
        mFamousApiService.searchByUsername(keyword, page).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            UsersConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("users").getAsJsonArray()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Lists the signed-in user's fans from the "fans" array. As in the first getUserProfile, the
     * account id is read before enqueuing.
     */
    public void getUserFans(int page, final OnResponseCallback<UsersResponse> onResponseCallback) {
        String accountId = FamousPrefsManager.getCurrentUser().getUserId();

        mFamousApiService.getUserFans(accountId, page).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            UsersConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("fans").getAsJsonArray()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Forwards isFollowing unchanged, so what true and false request is set by the service
     * definition. The result is read from "data.updatedUser", not "data.user" as in the profile
     * calls.
     */
    public void followUser(String userId, boolean isFollowing,
                           final OnResponseCallback<FollowUserResponse> onResponseCallback) {
        mFamousApiService.followUser(userId, isFollowing).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            FollowUserConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("updatedUser").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Files a report against a video or comment. The nested ResourceType and ReportType constants
     * supply values for resourceType and reportType. Nothing here checks either argument or
     * description before they reach the service. The converted result is read from "data.report".
     */
    public void report(String videoOrCommentId, boolean resourceType, int reportType,
                       String description, final OnResponseCallback<ReportResponse> onResponseCallback) {
        mFamousApiService.report(videoOrCommentId, resourceType, reportType, description).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            ReportConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("report").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Pages through the signed-in user's notifications from "data.notifications". As in
     * getUserFans, the account id is read before enqueuing.
     */
    public void getUserNotifications(int page, final OnResponseCallback<NotificationsResponse> onResponseCallback) {
        String accountId = FamousPrefsManager.getCurrentUser().getUserId();

        mFamousApiService.getUserNotifications(accountId, page).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            NotificationsConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("notifications").getAsJsonArray()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Sends no account id, unlike getUserNotifications. The count is read from "data.count" with
     * no converter. getAsInt throws for a missing member or a non-numeric value, and the second
     * catch turns that into a WebApiException.
     */
    public void getUserNotificationsCount(final OnResponseCallback<Integer> onResponseCallback) {
        mFamousApiService.getUserNotificationsCount().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(response.body().get("data").getAsJsonObject()
                            .get("count").getAsInt());
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Sends the token to the server. The response carries the updated user under "data.user" and
     * is converted the same way as a profile fetch.
     */
    public void updateUserFcmToken(String fcmToken, final OnResponseCallback<UserResponse> onResponseCallback) {
        mFamousApiService.updateUserFcmToken(fcmToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            UserConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("user").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * There is no callback, so the caller never learns whether the update succeeded. Response
     * errors, transport errors and any other exception are only printed. The request is sent even
     * for a notification that is already seen; the Notification overload below skips that case.
     */
    public void updateNotificationSeenStatus(String notificationId) {
        mFamousApiService.updateNotificationSeenStatus(notificationId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // The body is never read; this call only checks whether the response is an
                    // error.
                    RetrofitErrorHandler.assertForErrors(response);
                } catch (WebApiException exception) {
                    exception.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the request only when isSeen() is false, so an already-seen notification costs no
     * network call. The object's seen flag is not changed here, so a second call made before the
     * caller updates it sends a second request. A null notification throws NullPointerException at
     * the isSeen check.
     */
    public void updateNotificationSeenStatus(Notification notification) {
        if (!notification.isSeen()) {
            mFamousApiService.updateNotificationSeenStatus(notification.getId()).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        RetrofitErrorHandler.assertForErrors(response);
                    } catch (WebApiException exception) {
                        exception.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Reads the settings from "data.info". updateSettings parses the same shape, so
     * SettingsConverter receives identical input from both.
     */
    public void getSettings(final OnResponseCallback<SettingsResponse> onResponseCallback) {
        mFamousApiService.getSettings().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            SettingsConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("info").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * pushEnabled is a boxed Boolean passed straight to the service, so null is not rejected here.
     * The updated settings come back under "data.info".
     */
    public void updateSettings(Boolean pushEnabled, final OnResponseCallback<SettingsResponse> onResponseCallback) {
        mFamousApiService.updateSettings(pushEnabled).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    RetrofitErrorHandler.assertForErrors(response);

                    onResponseCallback.onSuccess(
                            SettingsConverter.fromJsonObject(
                                    response.body().get("data").getAsJsonObject()
                                            .get("info").getAsJsonObject()));
                } catch (WebApiException exception) {
                    onResponseCallback.onFailure(exception);
                } catch (Exception exception) {
                    onResponseCallback.onFailure(new WebApiException(exception.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
            }
        });
    }

    /**
     * Values for the resourceType argument of report. The type is boolean, so there are only two
     * states: VIDEO is true and COMMENT is false.
     */
    public static class ResourceType {
        public static final boolean COMMENT = false;
        public static final boolean VIDEO = true;
    }

    /**
     * Values for the reportType argument of report. They are plain ints, so report accepts any
     * int, and nothing ties the argument to these constants.
     */
    public static class ReportType {
        public static final int SPAM = 1;
        public static final int SEX_OR_VIOLENCE = 2;
        public static final int IS_OFFENSIVE = 3;
    }
}
