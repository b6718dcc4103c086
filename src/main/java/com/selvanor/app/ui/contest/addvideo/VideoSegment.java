package com.selvanor.app.ui.contest.addvideo;

/**
 * One recorded clip of a capture session: its file and how long it lasts in the finished video.
 * The segments of a session are kept in order by AddVideoActivity and merged by VideoMergeWorker.
 */
public class VideoSegment {

    private String videoFilePath;
    /**
     * Length in the finished video, in ms. At a fast speed this is shorter than the time spent
     * recording it.
     */
    private long duration;

    public VideoSegment(String videoFilePath, long duration) {
        this.videoFilePath = videoFilePath;
        this.duration = duration;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public long getDuration() {
        return duration;
    }
}
