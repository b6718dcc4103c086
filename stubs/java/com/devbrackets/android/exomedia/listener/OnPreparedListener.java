package com.devbrackets.android.exomedia.listener;

/*
 * A small stand-in for the ExoMedia library (com.devbrackets.android.exomedia), which is not
 * served here: a listener of its EMVideoView.
 */
public interface OnPreparedListener {

    /**
     * Called once the video is ready to play.
     */
    void onPrepared();
}
