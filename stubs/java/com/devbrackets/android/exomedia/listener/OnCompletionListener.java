package com.devbrackets.android.exomedia.listener;

/*
 * A small stand-in for the ExoMedia library (com.devbrackets.android.exomedia), which is not
 * served here: a listener of its EMVideoView.
 */
public interface OnCompletionListener {

    /**
     * Called when the video has played to its end, or has failed and no error listener took it.
     */
    void onCompletion();
}
