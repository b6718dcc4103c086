package com.selvanor.app.model;

import java.io.Serializable;

/**
 * A contest audio track. Serializable because it travels in fragment arguments. The file path is
 * the remote URI the track is downloaded from; the local file path is set once the download is
 * done.
 */
public class Audio implements Serializable {

    private String id;

    private String name;

    private String artist;

    private int length;

    private String filePath;

    private String coverUri;

    private String format;

    private String localfilePath;

    public Audio(String id, String name, String artist, int length, String filePath, String coverUri, String format) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.length = length;
        this.filePath = filePath;
        this.coverUri = coverUri;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public String getFormat() {
        return format;
    }

    public String getLocalFilePath() {
        return localfilePath;
    }

    public void setLocalFilePath(String localfilePath) {
        this.localfilePath = localfilePath;
    }
}
