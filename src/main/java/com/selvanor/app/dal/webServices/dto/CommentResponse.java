/*
 * Describes one comment: its id and text, like count, whether it is liked, the author as a
 * UserResponse, and a deleted flag. Every field comes from the constructor. Only the liked flag
 * has a setter.
 */
package com.selvanor.app.dal.webServices.dto;

public class CommentResponse {
    String mId;
    String mText;
    int mLikeCount;
    boolean mLiked;
    UserResponse mUserResponse;
    boolean mIsDeleted;

    public CommentResponse(String id, String text, int likeCount, boolean liked, UserResponse userResponse, boolean isDeleted) {
        mId = id;
        mText = text;
        mLikeCount = likeCount;
        mLiked = liked;
        mUserResponse = userResponse;
        mIsDeleted = isDeleted;
    }

    public String getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public UserResponse getUserResponse() {
        return mUserResponse;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public boolean isLiked() {
        return mLiked;
    }

    /**
     * Only the flag changes here; mLikeCount keeps its constructed value, so a caller flipping the
     * like must adjust any displayed count itself.
     */
    public void setLiked(boolean liked) {
        mLiked = liked;
    }
}
