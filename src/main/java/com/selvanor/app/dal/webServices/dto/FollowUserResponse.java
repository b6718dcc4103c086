/*
 * Reports the outcome of a follow change: the affected user id, the resulting fan count and
 * whether the user is now followed. All three are set once by the constructor.
 */
package com.selvanor.app.dal.webServices.dto;

public class FollowUserResponse {
    String mUpdatedUserId;
    int mFanCount;
    boolean mIsFollowing;

    public FollowUserResponse(String updatedUserId, int fanCount, boolean isFollowing) {
        mUpdatedUserId = updatedUserId;
        mFanCount = fanCount;
        mIsFollowing = isFollowing;
    }

    public String getUpdatedUserId() {
        return mUpdatedUserId;
    }

    public int getFanCount() {
        return mFanCount;
    }

    public boolean isFollowing() {
        return mIsFollowing;
    }
}
