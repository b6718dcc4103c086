/*
 * Turns the remote video API's response objects into app model objects (Video, User, Contest,
 * Prize, Comment) and hands them to callers through OnResponseCallback. Every request goes through
 * the one VideoRemoteRepository made in the constructor. The manager only maps results and
 * forwards failures unchanged. Methods that take a page number fetch one page. Their page-less
 * overloads keep a page counter inside the anonymous callback and send the next request with that
 * same callback, delivering the accumulated list only once a page comes back empty. Uploading
 * makes a cover image from the video, then sends video and cover with a listener wrapper that
 * re-sends failed transfers a bounded number of times before telling the UI.
 */
package com.selvanor.app.business.managers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.CommentResponse;
import com.selvanor.app.dal.webServices.dto.CommentsResponse;
import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.selvanor.app.dal.webServices.dto.PrizeResponse;
import com.selvanor.app.dal.webServices.dto.PrizesResponse;
import com.selvanor.app.dal.webServices.dto.UpdateVideoResponse;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.dal.webServices.dto.VideosResponse;
import com.selvanor.app.dal.webServices.upload.video.UploadFile;
import com.selvanor.app.dal.webServices.upload.video.UploadListener;
import com.selvanor.app.dal.webServices.upload.video.UploadParams;
import com.selvanor.app.dal.webServices.upload.video.UploadStatus;
import com.selvanor.app.model.Comment;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Prize;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the repository, and every public method is void, so results reach the
 * caller only through the callbacks or listeners passed in.
 */
public class VideoManager {

    /**
     * Upper bound on re-sends per upload wrapper: with 3, a failing transfer is tried once through
     * addVideo and up to three more times through uploadVideo before the UI hears of the error.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Log tag shared by the manager and its inner upload listener, taken from the simple class
     * name.
     */
    public static final String TAG = VideoManager.class.getSimpleName();
    /**
     * Package-private and assigned once in the constructor; every request in this class, including
     * upload retries made from UploadListenerImpl, goes through this one instance.
     */
    VideoRemoteRepository mVideoRemoteRepository;

    public VideoManager() {
        mVideoRemoteRepository = new VideoRemoteRepository();
    }

    /**
     * Loads every page of the user videos the repository returns when called without a user id,
     * starting at page 1, and maps each into a Video with user, prize list and Contest. Videos
     * from all pages collect in one list that is handed over only once the server returns an empty
     * page. A failure on any page goes to onFailure, and the videos gathered so far are not
     * delivered.
     */
    public void getUserVideos(final OnResponseCallback<ArrayList<Video>> onResponseCallback) {
        // Created once per call and captured by the callback, so every page appends to the same
        // list.
        final ArrayList<Video> videoList = new ArrayList<>();
        // The callback object created here is passed again for every later page, so its page field
        // and the captured list persist across requests.
        mVideoRemoteRepository.getUserVideos(1, new OnResponseCallback<VideosResponse>() {

            // Page last requested; it lives in the callback rather than the method so the same
            // counter is read and bumped on each response.
            int page = 1;

            @Override
            public void onSuccess(VideosResponse response) {
                // colorIndex is local to onSuccess, so each page starts again at 0. The Contest built for
                // a video gets the video's index on its page modulo 10.
                int colorIndex = 0;
                // An empty page skips this loop and falls through to delivering the list below.
                for (VideoResponse videoResponse : response.getVideos()) {
                    PrizesResponse prizesResponse = videoResponse.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    // Each video gets its own prize list, and that same list is stored on the
                    // Video and passed into its Contest.
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    Video video = new Video(videoResponse.getCoverUri());
                    ContestResponse contestResponse = videoResponse.getContestResponse();
                    video.set_id(videoResponse.getId());
                    video.setUri(videoResponse.getVideoUri());
                    video.setLiked(videoResponse.isLiked());
                    // A user without picture URIs gets an empty picture string.
                    video.setUser(new User(videoResponse.getUserResponse().getId(),
                            videoResponse.getUserResponse().getUsername(),
                            !videoResponse.getUserResponse().getPicturesUris().isEmpty() ? videoResponse.getUserResponse().getPicturesUris().get(0) : ""));
                    video.setComment_count(videoResponse.getCommentCount());
                    video.setLike_count(videoResponse.getLikeCount());
                    video.setVideoPosition(videoResponse.getVideoPosition());
                    video.set_id(videoResponse.getId());
                    video.setUri(videoResponse.getVideoUri());
                    video.setPrizeList(prizeList);
                    // The Contest is rebuilt from the nested contest response for every video, so
                    // two videos of the same contest get separate Contest objects, each with its
                    // own colorIndex.
                    video.setContest(new Contest(contestResponse.getId(),
                            contestResponse.getTitle(),
                            contestResponse.getStartDate(),
                            contestResponse.getEndDate(),
                            contestResponse.getCoverUri(),
                            contestResponse.isUserParticipating(),
                            contestResponse.isUserInTop10(),
                            contestResponse.getVideoLength(),
                            contestResponse.isCanUserAddVideo(),
                            contestResponse.getVideoCount(),
                            contestResponse.isSeen(),
                            contestResponse.getUserImage(),
                            contestResponse.isActive(), contestResponse.getSponsorVideo(), prizeList, colorIndex));

                    videoList.add(video);

                    // cycles 0..9 across the videos of a page
                    if (colorIndex == 9) {
                        colorIndex = 0;
                    } else {
                        colorIndex++;
                    }

                }
                // keep requesting pages until an empty one arrives
                if (!response.getVideos().isEmpty()) {
                    // Worked example: pages of 20, 20 and 5 videos followed by an empty page cost
                    // four requests, and onSuccess receives 45 videos after the fourth response.
                    page++;
                    mVideoRemoteRepository.getUserVideos(page, this);
                } else {
                    // Runs once, on the empty page; the caller receives the same list object that
                    // was filled across all pages.
                    onResponseCallback.onSuccess(videoList);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Forwards the error unchanged; page loads are not retried.
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Same page-by-page loading as the overload without a user id, but for the given user's
     * videos, and each Contest also gets a drawable resource id looked up from colorIndex.
     */
    public void getUserVideos(String userId, final OnResponseCallback<ArrayList<Video>>
            onResponseCallback) {
        final ArrayList<Video> videoList = new ArrayList<>();
        // userId is captured by the callback and reused for every later page request.
        mVideoRemoteRepository.getUserVideos(userId, 1, new OnResponseCallback<VideosResponse>() {

            int page = 1;

            @Override
            public void onSuccess(VideosResponse response) {
                // colorIndex is declared inside onSuccess, so the cycle restarts at 0 on every page. For
                // example, a page of 12 videos gets 0..9 and then 0, 1, whatever the previous page
                // ended on.
                int colorIndex = 0;
                for (VideoResponse videoResponse : response.getVideos()) {
                    PrizesResponse prizesResponse = videoResponse.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    Video video = new Video(videoResponse.getCoverUri());
                    ContestResponse contestResponse = videoResponse.getContestResponse();
                    video.set_id(videoResponse.getId());
                    video.setUri(videoResponse.getVideoUri());
                    video.setUser(new User(videoResponse.getUserResponse().getId(),
                            videoResponse.getUserResponse().getUsername(),
                            !videoResponse.getUserResponse().getPicturesUris().isEmpty() ? videoResponse.getUserResponse().getPicturesUris().get(0) : ""));
                    video.setComment_count(videoResponse.getCommentCount());
                    video.setLike_count(videoResponse.getLikeCount());
                    video.setVideoPosition(videoResponse.getVideoPosition());
                    video.setPrizeList(prizeList);
                    // This assumes drawables named gradient_overlay0 through gradient_overlay9,
                    // one for each value of colorIndex. If a name has no resource, getIdentifier returns
                    // 0, and 0 is what the Contest receives.
                    String overlayName = "gradient_overlay" + colorIndex;
                    // getIdentifier looks the drawable up by name at runtime, once per video; the
                    // name depends only on colorIndex, so at most ten distinct names are looked
                    // up.
                    int overlayResId = FamousApp.getInstance().getResources().getIdentifier(overlayName, "drawable", FamousApp.getInstance().getPackageName());
                    video.setContest(new Contest(contestResponse.getId(),
                            contestResponse.getTitle(),
                            contestResponse.getStartDate(),
                            contestResponse.getEndDate(),
                            contestResponse.getCoverUri(),
                            contestResponse.isUserParticipating(),
                            contestResponse.isUserInTop10(),
                            contestResponse.getVideoLength(),
                            contestResponse.isCanUserAddVideo(),
                            contestResponse.getVideoCount(),
                            contestResponse.isSeen(),
                            contestResponse.getUserImage(),
                            contestResponse.isActive(), contestResponse.getSponsorVideo(), prizeList, colorIndex, overlayResId));

                    videoList.add(video);

                    // cycles 0..9, selecting one of the gradient overlays
                    if (colorIndex == 9) {
                        colorIndex = 0;
                    } else {
                        colorIndex++;
                    }

                }
                if (!response.getVideos().isEmpty()) {
                    page++;
                    // Passing this reuses the callback, so page keeps climbing, 2, 3 and so on,
                    // until a page comes back empty.
                    mVideoRemoteRepository.getUserVideos(userId, page, this);
                } else {
                    onResponseCallback.onSuccess(videoList);
                }
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Fetches one page of popular videos and delivers it in one call, without prizes or contest
     * data; an empty page yields an empty list rather than a failure.
     */
    public void getPopularVideos(int page, final OnResponseCallback<List<Video>>
            onResponseCallback) {
        final List<Video> videoList = new ArrayList<>();
        mVideoRemoteRepository.getPopularVideos(page, new OnResponseCallback<VideosResponse>() {

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse videoResponse : response.getVideos()) {
                    Video video = new Video(videoResponse.getCoverUri());
                    video.set_id(videoResponse.getId());
                    // The User is filled through setters here rather than through the
                    // three-argument constructor used elsewhere, with the picture falling back to
                    // an empty string when no URIs are given.
                    User user = new User();
                    user.set_id(videoResponse.getUserResponse().getId());
                    user.setUsername(videoResponse.getUserResponse().getUsername());
                    user.setPicture(!videoResponse.getUserResponse().getPicturesUris().isEmpty() ? videoResponse.getUserResponse().getPicturesUris().get(0) : "");
                    video.setUser(user);
                    video.setUri(videoResponse.getVideoUri());
                    video.setComment_count(videoResponse.getCommentCount());
                    video.setLiked(videoResponse.isLiked());
                    video.setLike_count(videoResponse.getLikeCount());
                    video.setVideoPosition(videoResponse.getVideoPosition());
                    videoList.add(video);
                }

                // Called even when the page has no videos.
                onResponseCallback.onSuccess(videoList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Loads popular videos from page 1 onward, mapping them like the paged overload and collecting
     * every page into one list that is delivered after the first empty page.
     */
    public void getPopularVideos(final OnResponseCallback<List<Video>>
                                             onResponseCallback) {
        final List<Video> videoList = new ArrayList<>();
        mVideoRemoteRepository.getPopularVideos(1, new OnResponseCallback<VideosResponse>() {

            int page = 1;

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse videoResponse : response.getVideos()) {
                    Video video = new Video(videoResponse.getCoverUri());
                    video.set_id(videoResponse.getId());
                    User user = new User();
                    user.set_id(videoResponse.getUserResponse().getId());
                    user.setUsername(videoResponse.getUserResponse().getUsername());
                    user.setPicture(!videoResponse.getUserResponse().getPicturesUris().isEmpty() ? videoResponse.getUserResponse().getPicturesUris().get(0) : "");
                    video.setUser(user);
                    video.setUri(videoResponse.getVideoUri());
                    video.setComment_count(videoResponse.getCommentCount());
                    video.setLiked(videoResponse.isLiked());
                    video.setLike_count(videoResponse.getLikeCount());
                    video.setVideoPosition(videoResponse.getVideoPosition());
                    videoList.add(video);
                }
                // Same stop rule as the other loaders, written as size() > 0: a non-empty page
                // triggers a request for the next one.
                if (response.getVideos().size() > 0) {
                    page++;
                    mVideoRemoteRepository.getPopularVideos(page, this);
                } else
                    onResponseCallback.onSuccess(videoList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Fetches one page of a video's comments. Each Comment gets the author's username, id and
     * first picture URI (an empty string if there is none), plus the comment's text, like count
     * and liked flag.
     */
    public void getVideoComments(String videoId, int page, final OnResponseCallback<List<Comment>>
            onResponseCallback) {
        final List<Comment> commentsList = new ArrayList<>();
        OnResponseCallback<CommentsResponse> commentsResponseOnResponseCallback = new OnResponseCallback<CommentsResponse>() {

            @Override
            public void onSuccess(CommentsResponse response) {
                for (CommentResponse commentResponse : response.getCommentResponses()) {
                    commentsList.add(new Comment(commentResponse.getId(),
                            commentResponse.getUserResponse().getUsername(),
                            commentResponse.getText(),
                            commentResponse.getLikeCount(),
                            commentResponse.isLiked(),
                            !commentResponse.getUserResponse().getPicturesUris().isEmpty() ? commentResponse.getUserResponse().getPicturesUris().get(0) : "",
                            commentResponse.getUserResponse().getId()));
                }
                // Delivered after a single response; no further pages are requested.
                onResponseCallback.onSuccess(commentsList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        };

        mVideoRemoteRepository.getVideoComments(videoId, page, commentsResponseOnResponseCallback);
    }

    /**
     * Loads all comment pages of a video from page 1 until an empty page. Unlike the paged
     * overload, it uses the Comment constructor without a liked flag and passes the response's
     * comment count to each Comment.
     */
    public void getVideoComments(final String videoId, final OnResponseCallback<List<Comment>>
            onResponseCallback) {
        final List<Comment> commentsList = new ArrayList<>();
        OnResponseCallback<CommentsResponse> commentsResponseOnResponseCallback = new OnResponseCallback<CommentsResponse>() {

            // Page counter held by the callback object, which is sent again with each request so
            // the value carries over between responses.
            int page = 1;

            @Override
            public void onSuccess(CommentsResponse response) {
                for (CommentResponse commentResponse : response.getCommentResponses()) {
                    // getCommentsCount is read from the page response, so every comment built from
                    // the same page carries the same count value.
                    commentsList.add(new Comment(commentResponse.getId(),
                            commentResponse.getUserResponse().getUsername(),
                            commentResponse.getText(),
                            commentResponse.getLikeCount(),
                            !commentResponse.getUserResponse().getPicturesUris().isEmpty() ? commentResponse.getUserResponse().getPicturesUris().get(0) : "",
                            commentResponse.getUserResponse().getId(), response.getCommentsCount()));
                }
                // Stops on a page with no comments; pages of 10, 10 and 3 comments mean four
                // requests and a delivered list of 23 comments.
                if (!response.getCommentResponses().isEmpty()) {
                    page++;
                    mVideoRemoteRepository.getVideoComments(videoId, page, this);
                } else
                    onResponseCallback.onSuccess(commentsList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        };

        // The first request is fixed to page 1, matching the callback's initial page value; both
        // must change together if paging is to start elsewhere.
        mVideoRemoteRepository.getVideoComments(videoId, 1, commentsResponseOnResponseCallback);

    }

    /**
     * Posts a comment on a video. The caller gets back a Comment holding only the id from the
     * response, not the text or the author.
     */
    public void addVideoComment(String videoId, String commentText, final OnResponseCallback<Comment>
            onResponseCallback) {
        mVideoRemoteRepository.addVideoComment(videoId, commentText, new OnResponseCallback<CommentResponse>() {

            @Override
            public void onSuccess(CommentResponse response) {
                onResponseCallback.onSuccess(new Comment(response.getId()));
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });

    }

    /**
     * Sends a like request for the comment and reports the resulting like count and liked flag
     * from the response.
     */
    public void likeVideoComment(final String commentId, final OnResponseCallback<Comment>
            onResponseCallback) {
        mVideoRemoteRepository.likeComment(commentId, new OnResponseCallback<CommentResponse>() {

            @Override
            public void onSuccess(CommentResponse response) {
                // commentId comes from the method argument, not the response; username, text,
                // picture and user id are empty placeholders, so callers should read only the id,
                // like count and liked flag.
                onResponseCallback.onSuccess(new Comment(commentId, "", "", response.getLikeCount(), response.isLiked(), "", ""));
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Deletes a video. The repository's String response is ignored, success is reported as true,
     * and any error is forwarded unchanged.
     */
    public void deleteVideo(String videoId, final OnResponseCallback<Boolean> onResponseCallback) {
        mVideoRemoteRepository.deleteVideo(videoId, new OnResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onResponseCallback.onSuccess(true);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    public void deleteVideoComment(final String commentId, final OnResponseCallback<Comment> onResponseCallback) {
        mVideoRemoteRepository.deleteVideoComment(commentId, new OnResponseCallback<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse response) {
                // The only fields that carry data are the deleted comment's id and the like count
                // from the response; this uses the constructor without a liked flag and fills the
                // text fields with empty strings.
                onResponseCallback.onSuccess(new Comment(commentId, "", "", response.getLikeCount(), "", ""));
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Fetches one page of a contest's today videos. Each Video is built through the long
     * constructor with its prizes and user, but no Contest object is attached.
     */
    public void getTodayVideos(final String contestId, int page, final OnResponseCallback<List<Video>> onResponseCallback) {
        final List<Video> videos = new ArrayList<>();
        mVideoRemoteRepository.getContestTodayVideos(contestId, page, new OnResponseCallback<VideosResponse>() {

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse video : response.getVideos()) {
                    PrizesResponse prizesResponse = video.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    videos.add(new Video(video.getId(), video.getCoverUri(), video.getDescription(),
                            video.getVideoUri(), video.getLikeCount(), video.isLiked(), video.getCommentCount(),
                            new User(video.getUserResponse().getId(), video.getUserResponse().getUsername(), !video.getUserResponse().getPicturesUris().isEmpty() ? video.getUserResponse().getPicturesUris().get(0) : ""), prizeList,
                            video.getVideoPosition()));
                }
                onResponseCallback.onSuccess(videos);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Loads all pages of a contest's today videos from page 1, reusing the callback for each next
     * page and delivering the combined list after the first empty page.
     */
    public void getTodayVideos(final String contestId, final OnResponseCallback<List<Video>> onResponseCallback) {
        final List<Video> videos = new ArrayList<>();
        mVideoRemoteRepository.getContestTodayVideos(contestId, 1, new OnResponseCallback<VideosResponse>() {

            int page = 1;

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse video : response.getVideos()) {
                    PrizesResponse prizesResponse = video.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    videos.add(new Video(video.getId(), video.getCoverUri(), video.getDescription(),
                            video.getVideoUri(), video.getLikeCount(), video.isLiked(), video.getCommentCount(),
                            new User(video.getUserResponse().getId(), video.getUserResponse().getUsername(), !video.getUserResponse().getPicturesUris().isEmpty() ? video.getUserResponse().getPicturesUris().get(0) : ""), prizeList,
                            video.getVideoPosition()));
                }
                if (response.getVideos().size() > 0) {
                    page++;
                    // contestId is declared final in the signature so the anonymous callback can
                    // capture it for each follow-up request.
                    mVideoRemoteRepository.getContestTodayVideos(contestId, page, this);
                } else
                    onResponseCallback.onSuccess(videos);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }


    /**
     * Fetches one page of a contest's top videos and maps them the same way as getTodayVideos,
     * against the repository's top-videos call.
     */
    public void getTopVideo(final String contestId, int page, final OnResponseCallback<List<Video>> onResponseCallback) {
        final List<Video> videos = new ArrayList<>();
        mVideoRemoteRepository.getContestTopVideos(contestId, page, new OnResponseCallback<VideosResponse>() {

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse video : response.getVideos()) {
                    PrizesResponse prizesResponse = video.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    videos.add(new Video(video.getId(), video.getCoverUri(), video.getDescription(),
                            video.getVideoUri(), video.getLikeCount(), video.isLiked(), video.getCommentCount(),
                            new User(video.getUserResponse().getId(), video.getUserResponse().getUsername(), !video.getUserResponse().getPicturesUris().isEmpty() ? video.getUserResponse().getPicturesUris().get(0) : ""), prizeList,
                            video.getVideoPosition()));
                }
                onResponseCallback.onSuccess(videos);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * All-pages form of getTopVideo: it starts at page 1 and stops on the first empty page,
     * delivering every video gathered.
     */
    public void getTopVideo(final String contestId, final OnResponseCallback<List<Video>> onResponseCallback) {
        final List<Video> videos = new ArrayList<>();
        mVideoRemoteRepository.getContestTopVideos(contestId, 1, new OnResponseCallback<VideosResponse>() {

            int page = 1;

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse video : response.getVideos()) {
                    PrizesResponse prizesResponse = video.getPrizesResponse();
                    List<Prize> prizeList = new ArrayList<>();
                    for (PrizeResponse prizeResponse : prizesResponse.getPrizeResponses()) {
                        prizeList.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(), prizeResponse.getDescription(), prizeResponse.getImageUri()));
                    }
                    videos.add(new Video(video.getId(), video.getCoverUri(), video.getDescription(),
                            video.getVideoUri(), video.getLikeCount(), video.isLiked(), video.getCommentCount(),
                            new User(video.getUserResponse().getId(), video.getUserResponse().getUsername(), !video.getUserResponse().getPicturesUris().isEmpty() ? video.getUserResponse().getPicturesUris().get(0) : ""), prizeList,
                            video.getVideoPosition()));
                }
                if (response.getVideos().size() > 0) {
                    page++;
                    mVideoRemoteRepository.getContestTopVideos(contestId, page, this);
                } else
                    onResponseCallback.onSuccess(videos);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }


    /**
     * Requests the videos with the given ids in a single call, with the ids passed after the
     * callback. The Videos are built without prize lists and without a Contest.
     */
    public void getVideosByIds(String[] videoIds, final OnResponseCallback<List<Video>> onResponseCallback) {
        final List<Video> videos = new ArrayList<>();
        mVideoRemoteRepository.getVideos(new OnResponseCallback<VideosResponse>() {

            @Override
            public void onSuccess(VideosResponse response) {
                for (VideoResponse video : response.getVideos()) {
                    videos.add(new Video(video.getId(), video.getCoverUri(), video.getDescription(),
                            video.getVideoUri(), video.getLikeCount(), video.isLiked(), video.getCommentCount(),
                            new User(video.getUserResponse().getId(), video.getUserResponse().getUsername(), !video.getUserResponse().getPicturesUris().isEmpty() ? video.getUserResponse().getPicturesUris().get(0) : ""),
                            video.getVideoPosition()));
                }
                // The delivered list follows the order of the response.
                onResponseCallback.onSuccess(videos);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        }, videoIds);
    }


    /**
     * Starts an upload of a local video file along with a cover image. The cover is a thumbnail
     * taken from the video, or a bundled asset when no thumbnail can be made, and in either case
     * it is written as PNG to cover.png in external storage and sent with the video. Progress and
     * results reach listener through UploadListenerImpl. Any exception thrown while preparing or
     * starting is logged and passed to listener.onError with a null status.
     */
    public void uploadVideo(String contestId, String description, String filePath, UploadListener listener) {
        try {
            UploadFile videoFile = new UploadFile(filePath);


            // ThumbnailUtils returns null when it cannot get a frame from the file, which sends
            // control into the asset fallback below.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            File convertedImage;
            // without a thumbnail, fall back to a bundled placeholder image as cover
            if (thumb == null) {
                AssetManager assetManager = FamousApp.getInstance().getAssets();
                InputStream istr = null;
                try {
                    istr = assetManager.open("mock_contest_background.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                thumb = bitmap;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG ignores the quality argument, so 0 here still yields a lossless image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                // The cover always goes to the same file name in the external storage root, so
                // each upload replaces the previous cover.png.
                convertedImage = new File(Environment.getExternalStorageDirectory() + "/cover.png");
                convertedImage.createNewFile();
                FileOutputStream fos = new FileOutputStream(convertedImage);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } else {
                convertedImage  = new File(Environment.getExternalStorageDirectory() + "/cover.png");
            }
            // Both branches end here: the bitmap in thumb, either the video frame or the decoded
            // asset, is written at PNG quality 100 to convertedImage, replacing whatever the file
            // held.
            FileOutputStream out = new FileOutputStream(convertedImage);
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // The cover is sent by its absolute path, which is taken only after the PNG has been
            // written and its stream closed.
            UploadFile coverFile = new UploadFile(convertedImage.getAbsolutePath());

            // A new UploadListenerImpl for each upload gives each upload its own retry counter.
            mVideoRemoteRepository.addVideo(contestId, description, videoFile, coverFile, new UploadListenerImpl(listener));
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            // The UI listener is called directly with a null status, so these preparation errors
            // go around the retry wrapper.
            listener.onError(null, e);
        }
    }

    /**
     * Sends the video's uploaded flag and description to the server and passes the
     * UpdateVideoResponse or any error straight to callback.
     */
    public void updateVideo(String videoId, boolean isUploaded, String description,
            final OnResponseCallback<UpdateVideoResponse> callback) {
        mVideoRemoteRepository.updateVideo(videoId,
                isUploaded,
                description,
                new OnResponseCallback<UpdateVideoResponse>() {
                    @Override
                    public void onSuccess(UpdateVideoResponse response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Sends a file to a given upload location. Its only caller in this class is
     * UploadListenerImpl.onError, which takes the file and URL from the failed upload's
     * parameters.
     */
    private void uploadVideo(UploadFile file, String uri, UploadListener listener) {
        mVideoRemoteRepository.uploadVideo(file, uri, listener);
    }


    /**
     * Wraps the UI's listener. Start, progress and completion are forwarded unchanged, and transfer
     * errors (those with a status) are retried before being reported. It is an inner class because retries go through this
     * manager's repository.
     */
    public class UploadListenerImpl implements UploadListener {

        /**
         * Counts the re-sends made by this wrapper. Each retry passes the same instance back as
         * listener, so the count covers all attempts of one upload.
         */
        private int counter = 0;

        /**
         * Stores listenerFromUi as the target for forwarded events and for the final error.
         */
        public UploadListenerImpl(UploadListener listenerFromUi) {
            uploadListener = listenerFromUi;
        }

        /**
         * Assigned only by the constructor; every event this wrapper receives ends up here.
         */
        private UploadListener uploadListener;

        @Override
        public void onStarted(UploadStatus uploadStatus) {
            Log.d(TAG, "file upload started successfully");
            uploadListener.onStarted(uploadStatus);
        }

        @Override
        public void onProgress(UploadStatus uploadStatus) {
            Log.d(TAG, "file upload in progress");
            uploadListener.onProgress(uploadStatus);
        }

        @Override
        public void onError(UploadStatus uploadStatus, Exception e) {
            Log.e(TAG, "file upload failed", e);
            // retry the upload a few times before reporting the error
            if (counter < MAX_RETRIES && uploadStatus != null) {
                counter++;
                UploadParams params = uploadStatus.getUploadParams();
                // The retry call passes only the file and the upload URL, not the contest id or
                // description, and registers this same wrapper so later errors keep counting.
                uploadVideo(params.getUploadFile(), params.getUploadLocationUrl().toString(), this);
            } else uploadListener.onError(uploadStatus, e);
        }

        @Override
        public void onUploadCompleted(UploadStatus uploadStatus) {
            // Completion is passed on as it is; counter is left unchanged, since the wrapper
            // serves only one upload.
            Log.d(TAG, "file upload completed successfully");
            uploadListener.onUploadCompleted(uploadStatus);
        }
    }


}
