/*
 * Describes one contest: id, title, start and end values held as longs, an active flag, a cover
 * URI, participation and seen flags, several integer counters and flags, a user image and a
 * sponsor video string. The constructor fills everything except mPrizesResponse. Only the video
 * count and the sponsor video have setters, so they are the values that can change after
 * construction.
 */
package com.selvanor.app.dal.webServices.dto;

public class ContestResponse {
    /**
     * Not assigned by the constructor and has no setter, so getPrizesResponse returns null unless
     * the field is set by direct access from within this package.
     */
    PrizesResponse mPrizesResponse;
    String mId;
    String mTitle;
    long mStartDate;
    long mEndDate;
    boolean mIsActive;
    String mCoverUri;
    boolean mIsUserParticipating;
    /**
     * Held as an int rather than a boolean, and isUserInTop10 returns the raw number, so callers
     * must compare it against numeric values.
     */
    int mIsUserInTop10;
    int mVideoLength;
    /**
     * Also an int behind an is-style getter (isCanUserAddVideo), so callers get a number, not true
     * or false.
     */
    int mCanUserAddVideo;
    int mVideoCount;
    boolean mIsSeen;
    String mUserImage;
    String mSponsorVideo;
    /**
     * The name and title parameters compete for mTitle. The parameter videoSponsor ends up in
     * mSponsorVideo.
     */
    public ContestResponse(String id, String name, String title, long startDate, long endDate, boolean active, String coverUri, boolean isUserParticipating,
                           int isTop10, int videoLength, int canAddVideo, int videoCount, boolean isSeen, String userImage, String videoSponsor) {
        mId = id;
        mTitle = name;
        // Falls back to title only when name is null. For example, name=null and title="Spring"
        // gives "Spring", while name="" still wins because an empty string is not null.
        if (mTitle == null) {
            mTitle = title;
        }
        mStartDate = startDate;
        mEndDate = endDate;
        mIsActive = active;
        mCoverUri = coverUri;
        mIsUserParticipating = isUserParticipating;
        mIsUserInTop10 = isTop10;
        mVideoLength = videoLength;
        mCanUserAddVideo = canAddVideo;
        mVideoCount = videoCount;
        mIsSeen = isSeen;
        mUserImage = userImage;
        mSponsorVideo = videoSponsor;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getCoverUri() {
        return mCoverUri;
    }

    public boolean isUserParticipating() {
        return mIsUserParticipating;
    }

    public int isUserInTop10() {
        return mIsUserInTop10;
    }

    public int getVideoLength() {
        return mVideoLength;
    }

    public int isCanUserAddVideo() {
        return mCanUserAddVideo;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public void setVideoCount(int videoCount) {
        mVideoCount = videoCount;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public String getUserImage() {
        return mUserImage;
    }

    public PrizesResponse getPrizesResponse() {
        return mPrizesResponse;
    }

    public String getSponsorVideo() {
        return mSponsorVideo;
    }

    public void setSponsorVideo(String sponsorVideo) {
        mSponsorVideo = sponsorVideo;
    }
}
