/*
 * Holds a contest's rules exactly as given to the constructor and returns them unchanged, except
 * for the sponsor video address.
 */
package com.selvanor.app.model;

public class ContestRule {
    String sponsorVideoUri;
    String description;
    int videoLength;
    int videoCount;

    public ContestRule(String sponsorVideoUri, String description, int videoLength, int videoCount) {
        this.sponsorVideoUri = sponsorVideoUri;
        this.description = description;
        this.videoLength = videoLength;
        this.videoCount = videoCount;
    }

    public String getSponsorVideoUri() {
        // When no sponsor video URI was given, this returns a fixed fallback video URL instead of
        // null, so callers get a non-null string.
        return sponsorVideoUri == null ? "http://distribution.bbb3d.renderfarming.net/video/mp4/bbb_sunflower_1080p_30fps_normal.mp4" : sponsorVideoUri;
    }

    public String getDescription() {
        return description;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
