package com.github.hiteshsondhi88.libffmpeg.exceptions;

/*
 * A small stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose own ffmpeg is
 * an Android binary that cannot run here; the stand-in runs the ffmpeg found on PATH instead.
 * Declared by FFmpeg.loadBinary, as its callers expect; the stand-in reports a missing ffmpeg
 * through the handler's onFailure instead of throwing this.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
