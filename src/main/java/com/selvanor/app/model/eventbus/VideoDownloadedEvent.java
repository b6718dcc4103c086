/*
 * Event that pairs a video's id with the local file path it was saved to. Both values are plain
 * strings set through the constructor or the setters, with no checks on either.
 */
package com.selvanor.app.model.eventbus;

public class VideoDownloadedEvent {

    private String videoId;
    private String videoLocalPath;

    public VideoDownloadedEvent(String videoId, String videoLocalPath) {
        this.videoId = videoId;
        this.videoLocalPath = videoLocalPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
