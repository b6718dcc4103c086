package com.devbrackets.android.exomedia.core.video.scale;

/*
 * A small stand-in for the ExoMedia library (com.devbrackets.android.exomedia), which is not
 * served here: how EMVideoView fits the video into its bounds. Only the types the app uses.
 */
public enum ScaleType {
    /** Scaled to fill the view, keeping its ratio; the overflow is cut off evenly on both sides. */
    CENTER_CROP,
    /** Like CENTER_CROP, but the top edge of the video stays at the top of the view. */
    CENTER_TOP_CROP
}
