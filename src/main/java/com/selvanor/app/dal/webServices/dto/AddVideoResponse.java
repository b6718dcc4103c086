/*
 * Holds an id plus two path strings, one for the video file and one for its thumbnail. All three
 * are set once by the constructor and read back through getters.
 */
package com.selvanor.app.dal.webServices.dto;

public class AddVideoResponse {
    String mId;
    String mVideoFilePath;
    String mVideoThumbnailPath;

    public AddVideoResponse(String id, String videoFilePath, String videoThumbnailPath) {
        mId = id;
        mVideoFilePath = videoFilePath;
        mVideoThumbnailPath = videoThumbnailPath;
    }

    public String getId() {
        return mId;
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    public String getVideoThumbnailPath() {
        return mVideoThumbnailPath;
    }
}
