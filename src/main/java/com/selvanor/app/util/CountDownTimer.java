package com.selvanor.app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future on the main thread: onTick every interval with the time
 * left, then onFinish. Unlike android.os.CountDownTimer, a cancel() made from onTick or onFinish
 * ends the countdown at once.
 */
public abstract class CountDownTimer {

    private static final int MSG_TICK = 1;

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (cancelled) {
                    return;
                }
                // The next tick keeps to the interval whatever onTick took; the last wait ends
                // at the finish time.
                long delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                while (delay < 0) {
                    delay += countDownInterval;
                }
                sendMessageDelayed(obtainMessage(MSG_TICK), Math.min(delay, millisLeft));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized final CountDownTimer start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
