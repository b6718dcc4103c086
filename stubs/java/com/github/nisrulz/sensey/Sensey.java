package com.github.nisrulz.sensey;

import android.view.MotionEvent;

/*
 * A small stand-in for the Sensey library (com.github.nisrulz.sensey), which is not served here.
 * Only the touch-type detection that the app calls: while a listener is registered, every touch
 * handed to setupDispatchTouchEvent goes through a TouchTypeDetector.
 */
public class Sensey {

    private static final Sensey INSTANCE = new Sensey();

    private TouchTypeDetector touchTypeDetector;

    private Sensey() {
    }

    public static Sensey getInstance() {
        return INSTANCE;
    }

    /**
     * One listener at a time: a later start replaces the earlier one.
     */
    public void startTouchTypeDetection(TouchTypeDetector.TouchTypListener touchTypListener) {
        touchTypeDetector = new TouchTypeDetector(touchTypListener);
    }

    public void stopTouchTypeDetection() {
        touchTypeDetector = null;
    }

    /**
     * Called from an activity's dispatchTouchEvent; does nothing while no detection runs.
     */
    public void setupDispatchTouchEvent(MotionEvent event) {
        if (touchTypeDetector != null) {
            touchTypeDetector.onTouchEvent(event);
        }
    }
}
