/*
 * Wraps a list of VideoResponse items, stored and returned by reference.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class VideosResponse {
    List<VideoResponse> mVideos;

    public VideosResponse(List<VideoResponse> videos) {
        mVideos = videos;
    }

    public List<VideoResponse> getVideos() {
        return mVideos;
    }
}
