/*
 * Describes one video: id, description, video and cover URIs, like and comment counts, an integer
 * position, and a liked flag. It also holds its author as a UserResponse, its contest as a
 * ContestResponse and a PrizesResponse. Everything is set by the constructor, and nothing has a
 * setter here.
 */
package com.selvanor.app.dal.webServices.dto;

public class VideoResponse {
    String mId;
    String mDescription;
    String mVideoUri;
    String mCoverUri;
    int mLikeCount;
    int mCommentCount;
    /**
     * Stored as passed by the constructor; this class neither computes nor checks it, so any int,
     * including negatives, is kept.
     */
    int mVideoPosition;
    boolean mLiked;
    UserResponse mUserResponse;
    /**
     * Held by reference, so calling ContestResponse setters such as setVideoCount on the object
     * from getContestResponse changes this video's view of the contest too.
     */
    ContestResponse mContestResponse;
    PrizesResponse mPrizesResponse;

    /**
     * The prizesResponse argument is what getPrizesResponse returns. It is separate from any
     * prizes on the nested contest.
     */
    public VideoResponse(String id, String description, String videoUri, String coverUri, int likeCount,
                         int commentCount, int videoPosition, boolean liked, UserResponse userResponse, ContestResponse contestResponse,
                         PrizesResponse prizesResponse) {
        mId = id;
        mDescription = description;
        mVideoUri = videoUri;
        mCoverUri = coverUri;
        mLikeCount = likeCount;
        mCommentCount = commentCount;
        mVideoPosition = videoPosition;
        mLiked = liked;
        mUserResponse = userResponse;
        mContestResponse = contestResponse;
        mPrizesResponse = prizesResponse;
    }

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getVideoUri() {
        return mVideoUri;
    }

    public String getCoverUri() {
        return mCoverUri;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public int getVideoPosition() {
        return mVideoPosition;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public UserResponse getUserResponse() {
        return mUserResponse;
    }

    public ContestResponse getContestResponse() {
        return mContestResponse;
    }

    public PrizesResponse getPrizesResponse() {
        return mPrizesResponse;
    }
}
