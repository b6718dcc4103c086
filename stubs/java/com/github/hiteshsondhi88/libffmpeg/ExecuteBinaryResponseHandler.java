package com.github.hiteshsondhi88.libffmpeg;

/*
 * A small stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose own ffmpeg is
 * an Android binary that cannot run here; the stand-in runs the ffmpeg found on PATH instead.
 * An FFmpegExecuteResponseHandler whose methods do nothing, to override as needed.
 */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
