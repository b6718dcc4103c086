/*
 * Wraps the app's Retrofit video service and the file transfer client behind callback-based
 * methods for creating, uploading, downloading, listing, updating, liking and deleting videos and
 * their comments. Most methods enqueue an asynchronous request, pass the response to
 * assertForErrors, read the "data" object from the JSON body, turn it into a response object with
 * a converter, and hand the result to the caller's callback. addVideo chains two stages: it
 * registers the video with the server, then uses the paths in the reply to start separate uploads
 * of the video file and its cover image. Failures reach the caller's onFailure or onError, with
 * exceptions other than WebApiException usually wrapped in a WebApiException that keeps only the
 * message.
 */
package com.selvanor.app.dal.remoteRepositories;

import com.selvanor.app.dal.webServices.FamousApiClient;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.converters.AddVideoConverter;
import com.selvanor.app.dal.webServices.converters.CommentConverter;
import com.selvanor.app.dal.webServices.converters.CommentsConverter;
import com.selvanor.app.dal.webServices.converters.UpdateVideoConverter;
import com.selvanor.app.dal.webServices.converters.VideoConverter;
import com.selvanor.app.dal.webServices.converters.VideosConverter;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.dto.AddVideoResponse;
import com.selvanor.app.dal.webServices.dto.CommentResponse;
import com.selvanor.app.dal.webServices.dto.CommentsResponse;
import com.selvanor.app.dal.webServices.dto.UpdateVideoResponse;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.dal.webServices.dto.VideosResponse;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.dal.webServices.upload.video.FileTransferClient;
import com.selvanor.app.dal.webServices.upload.video.UploadFile;
import com.selvanor.app.dal.webServices.upload.video.UploadListener;
import com.selvanor.app.dal.webServices.upload.video.UploadParams;
import com.selvanor.app.util.FamousPrefsManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.selvanor.app.dal.webServices.exceptions.RetrofitErrorHandler.assertForErrors;

/**
 * Holds no per-request state: the two client fields are its only members, both set once in the
 * constructor and then shared by every method. Results leave the class only through the callbacks
 * and listeners passed in.
 */
public class VideoRemoteRepository {
    /**
     * Retrofit service taken from a new FamousApiClient; every server request in this class goes
     * through it.
     */
    private FamousApiClient.FamousApiService mFamousApiService;
    /**
     * Moves the actual file bytes; used by addVideo and uploadVideo for uploads and by
     * downloadVideo for downloads.
     */
    private FileTransferClient mFileTransferClient;



    /**
     * Each instance builds its own API client and transfer client.
     */
    public VideoRemoteRepository() {
        mFamousApiService = new FamousApiClient().getService();
        mFileTransferClient = new FileTransferClient();

    }


    /**
     * Two-stage flow: the server call creates the video record and returns the remote paths for
     * the video file and its thumbnail, and only then do uploads start. Every error, from the
     * request, the reply or building the upload parameters, goes to fileTransferListener.onError
     * with null as its first argument. The two uploads are independent, so if the video parameters
     * cannot be built the cover upload is still attempted.
     */
    public void addVideo(String contestId, String videoDescription, final UploadFile videoFile, final UploadFile coverFile, final UploadListener fileTransferListener) {
        mFamousApiService.addVideo(contestId, videoDescription).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AddVideoResponse addVideoResponse;
                try {
                    assertForErrors(response);
                    // The body must contain a "data" object. If it is missing, Gson's get returns
                    // null and the chained call throws a NullPointerException, which the outer
                    // catch wraps in a WebApiException.
                    addVideoResponse = AddVideoConverter.fromJsonObject(response.body().get("data").getAsJsonObject());
                    UploadParams videoUploadParams = null;
                    try {
                        // The UploadParams constructor can throw FileNotFoundException or
                        // MalformedURLException; these reach the listener unchanged, while any
                        // other exception is wrapped with its message.
                        videoUploadParams = new UploadParams(videoFile, addVideoResponse.getVideoFilePath(), fileTransferListener);
                        // Sends the server-assigned id from the add response along with the video
                        // upload.
                        videoUploadParams.setUploadedVideoId(addVideoResponse.getId());
                    } catch (FileNotFoundException | MalformedURLException  e) {
                        fileTransferListener.onError(null, e);
                    }catch (Exception e){
                        fileTransferListener.onError(null, new WebApiException(e.getMessage()));
                    }
                    // If building the parameters failed, the error has already been reported and
                    // only this upload is skipped; execution goes on to the cover.
                    if (videoUploadParams != null) mFileTransferClient.uploadToAWS(videoUploadParams);

                    UploadParams coverUploadParams = null;

                    try {
                        // Built with a null listener, so the cover upload reports no progress or
                        // completion to the caller. Errors while building its parameters still go
                        // to fileTransferListener below.
                        coverUploadParams = new UploadParams(coverFile, addVideoResponse.getVideoThumbnailPath(), null);
                    } catch (FileNotFoundException | MalformedURLException e) {
                        fileTransferListener.onError(null, e);
                    }catch (Exception e){
                        fileTransferListener.onError(null, new WebApiException(e.getMessage()));
                    }
                    if (coverUploadParams != null) mFileTransferClient.uploadToAWS(coverUploadParams);

                } catch (WebApiException e) {
                    fileTransferListener.onError(null, e);
                }catch (Exception e){
                    fileTransferListener.onError(null, new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure is wrapped directly with its message here, unlike the other
                // methods, which convert the Throwable with assertForErrors.
                fileTransferListener.onError(null, new WebApiException(t.getMessage()));
            }
        });
    }


     /**
      * Starts an upload to a caller-supplied location without contacting the API first. Setup
      * errors are reported to the listener in the same way as in addVideo, and no upload starts
      * when the parameters cannot be built.
      */
     public void uploadVideo(UploadFile fileToBeUploaded,String uploadLocationUri, UploadListener fileTransferListener)  {
         UploadParams uploadParams = null;
         try {
             uploadParams = new UploadParams(fileToBeUploaded, uploadLocationUri, fileTransferListener);
         } catch (FileNotFoundException | MalformedURLException e) {
             fileTransferListener.onError(null, e);
         }catch (Exception e){
             fileTransferListener.onError(null, new WebApiException(e.getMessage()));
         }
         if (uploadParams != null) mFileTransferClient.uploadToAWS(uploadParams);
     }

    /**
     * Sends the upload flag and the description for an existing video, then converts the returned
     * "data" object with UpdateVideoConverter.
     */
    public void updateVideo(String videoId, boolean isUploaded, String description, final OnResponseCallback<UpdateVideoResponse> onResponseCallback) {
        mFamousApiService.updateVideo(videoId,isUploaded,description).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    // A missing or non-object "data" field makes the chained call throw, and the
                    // catch below turns that into onFailure.
                    onResponseCallback.onSuccess(UpdateVideoConverter.fromJsonObject(response.body().get("data").getAsJsonObject()));
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The Throwable overload of assertForErrors maps a network failure to the value
                // passed to onFailure.
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Delegates directly to the transfer client; progress and result are reported only through
     * downloadListener.
     */
    public void downloadVideo(String videoFileLocationUri, File destination, DownloadListener downloadListener) {
        mFileTransferClient.download(videoFileLocationUri, destination, downloadListener);
    }


    public void getVideos() {
        mFamousApiService.getVideos().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {


            }
        });
    }

    /**
     * Fetches one page of videos for the signed-in user. FamousPrefsManager.getCurrentUser() must
     * return a user: if it returns null, the NullPointerException is thrown to the caller
     * synchronously, before any request is sent and outside the callback.
     */
    public void getUserVideos(int pageNum, final OnResponseCallback<VideosResponse> onResponseCallback) {
        String accountId = FamousPrefsManager.getCurrentUser().getUserId();
        mFamousApiService.getUserVideos(accountId, pageNum).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    // Expects a "videos" array inside "data"; if the array is absent or the wrong
                    // type, the call fails through the generic catch.
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(data.get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Same as the overload above but with an explicit account id, so it does not depend on a
     * stored current user.
     */
    public void getUserVideos(String accountId,int pageNum, final OnResponseCallback<VideosResponse> onResponseCallback) {
        mFamousApiService.getUserVideos(accountId, pageNum).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(data.get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * The request carries only the page number; parsing and error routing match getUserVideos.
     */
    public void getPopularVideos(int pageNum, final OnResponseCallback<VideosResponse> onResponseCallback) {
        mFamousApiService.getPopularVideos( pageNum).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(data.get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Pages through a contest's top videos using the same data.videos reply shape as the other
     * list calls.
     */
    public void getContestTopVideos(String contestId, int pageNum, final OnResponseCallback<VideosResponse> onResponseCallback) {
        mFamousApiService.getContestTopVideos( contestId,pageNum).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(data.get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Same as getContestTopVideos, but calls the contest-today endpoint.
     */
    public void getContestTodayVideos(String contestId, int pageNum, final OnResponseCallback<VideosResponse> onResponseCallback) {
        mFamousApiService.getContestTodayVideos( contestId,pageNum).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(data.get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }

    /**
     * Posts a comment and returns the created comment from data.comment.
     */
    public void addVideoComment(String videoId, String commentText, final OnResponseCallback<CommentResponse> onResponseCallback) {
        mFamousApiService.addVideoComment(videoId,commentText).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    // Two levels of nesting are read here, data and then comment; if either is
                    // missing, the chained call throws and the error is wrapped.
                    onResponseCallback.onSuccess(CommentConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("comment").getAsJsonObject()));
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }

    /**
     * Loads one page of comments and attaches the total count from the same reply.
     */
    public void getVideoComments(String videoId, int pageNumber, final OnResponseCallback<CommentsResponse> onResponseCallback) {
        mFamousApiService.getVideoComments(videoId,pageNumber).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    CommentsResponse commentsResponse = CommentsConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("comments").getAsJsonArray());
                    // comments_count is read separately from the array. If it is absent, getAsInt
                    // is called on null, so a page whose comments converted successfully still
                    // ends in onFailure.
                    int commentsCount = response.body().get("data").getAsJsonObject().get("comments_count").getAsInt();
                    // The total is set after conversion, so it reflects the server's count, not
                    // the size of this page.
                    commentsResponse.setCommentsCount(commentsCount);
                    onResponseCallback.onSuccess(commentsResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Only error checking is done on the reply; its body is never read, so any successful response
     * counts as a deletion.
     */
    public void deleteVideo(String videoId, final OnResponseCallback<String> onResponseCallback) {
        mFamousApiService.deleteVideo(videoId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    onResponseCallback.onSuccess("");
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }

    /**
     * Deletes a comment and returns the comment object the server sends back in data.comment.
     */
    public void deleteVideoComment(String commentId, final OnResponseCallback<CommentResponse> onResponseCallback) {
        mFamousApiService.deleteVideoComment(commentId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    // The reply is parsed exactly as in addVideoComment, so the server must
                    // include the comment in its delete response or the call ends in onFailure.
                    onResponseCallback.onSuccess(CommentConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("comment").getAsJsonObject()));
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }

    /**
     * Likes a comment; the updated comment from data.comment is what the caller receives.
     */
    public void likeComment(String commentId, final OnResponseCallback<CommentResponse> onResponseCallback) {
        mFamousApiService.likeComment(commentId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    onResponseCallback.onSuccess(CommentConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("comment").getAsJsonObject()));
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }


    /**
     * Likes a video and returns the updated video parsed from data.video by VideoConverter.
     */
    public void likeVideo(String videoId, final OnResponseCallback<VideoResponse> onResponseCallback) {
        mFamousApiService.likeVideo(videoId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    onResponseCallback.onSuccess(VideoConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("video").getAsJsonObject()));
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    onResponseCallback.onFailure(new WebApiException( e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }

    /**
     * Fetches videos by id; the callback comes first so the ids can be a varargs list. All ids are
     * passed to one service call, which makes a single request.
     */
    public void getVideos(final OnResponseCallback<VideosResponse> onResponseCallback,String... videoId) {
        mFamousApiService.getVideos(videoId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    assertForErrors(response);
                    // The reply shape is the same as the paged list calls: data.videos holds the
                    // array.
                    VideosResponse videosResponse = VideosConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("videos").getAsJsonArray());
                    onResponseCallback.onSuccess(videosResponse);
                } catch (WebApiException e) {
                    onResponseCallback.onFailure(e);
                }catch (Exception e){
                    // Unlike the other methods, non-WebApiException errors are passed to onFailure
                    // as they are, without being wrapped.
                    onResponseCallback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures are converted with assertForErrors, as in the other
                // callback-based methods.
                onResponseCallback.onFailure(assertForErrors(t));
            }
        });
    }



}
