package com.selvanor.app.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread again and again, UPDATE_INTERVAL apart, from startUpdates() until
 * stopUpdates(). The profile screens use it to show their five pictures one after another.
 */
public class UIUpdater {

    /**
     * Milliseconds between two runs; the same pace as ProfilePictureActivity's own preview cycle.
     */
    private static final long UPDATE_INTERVAL = 1300L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStatusChecker;

    public UIUpdater(final Runnable uiUpdater) {
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    /**
     * The first run comes one interval after this call, so the picture shown first stays up for a
     * full interval. Calling it again restarts the count instead of adding a second loop.
     */
    public synchronized void startUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.postDelayed(mStatusChecker, UPDATE_INTERVAL);
    }

    public synchronized void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }
}
