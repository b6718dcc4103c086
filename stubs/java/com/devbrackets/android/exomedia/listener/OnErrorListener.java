package com.devbrackets.android.exomedia.listener;

/*
 * A small stand-in for the ExoMedia library (com.devbrackets.android.exomedia), which is not
 * served here: a listener of its EMVideoView.
 */
public interface OnErrorListener {

    /**
     * Called when the video cannot be opened or played; returning false passes on to the
     * completion listener.
     */
    boolean onError();
}
