/*
 * Holds a sponsor video URI, a description, and two integers for video length and video count. All
 * are set once by the constructor and read through getters. The unit of the length is not defined
 * by this class.
 */
package com.selvanor.app.dal.webServices.dto;

public class RuleResponse {
    String mSponsorVideoUri;
    String mDescription;
    int mVideoLength;
    int mVideoCount;

    public RuleResponse(String sponsorVideoUri, String description, int videoLength, int videoCount) {
        mSponsorVideoUri = sponsorVideoUri;
        mDescription = description;
        mVideoLength = videoLength;
        mVideoCount = videoCount;
    }

    public String getSponsorVideoUri() {
        return mSponsorVideoUri;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getVideoLength() {
        return mVideoLength;
    }

    public int getVideoCount() {
        return mVideoCount;
    }
}
