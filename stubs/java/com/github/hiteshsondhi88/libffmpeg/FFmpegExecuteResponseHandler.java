package com.github.hiteshsondhi88.libffmpeg;

/*
 * A small stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose own ffmpeg is
 * an Android binary that cannot run here; the stand-in runs the ffmpeg found on PATH instead.
 * The receiver of one command's run, called on the main thread: onStart, onProgress for each
 * output line, then onSuccess or onFailure with the whole output, then onFinish. A command
 * killed by FFmpeg.killRunningProcesses gets no further calls.
 */
public interface FFmpegExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
