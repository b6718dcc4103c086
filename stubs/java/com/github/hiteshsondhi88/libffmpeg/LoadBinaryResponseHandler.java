package com.github.hiteshsondhi88.libffmpeg;

/*
 * A small stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose own ffmpeg is
 * an Android binary that cannot run here; the stand-in runs the ffmpeg found on PATH instead.
 * The receiver of FFmpeg.loadBinary's answer, called on the main thread; its methods do
 * nothing, to override as needed.
 */
public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
