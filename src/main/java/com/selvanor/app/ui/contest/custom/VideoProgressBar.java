/*
 * Shows recording time as a horizontal progress bar counted in 100 ms ticks, driven by a
 * CountDownTimer, and marks each pause with a thin white delimiter. startTimer or continueTimer
 * begins a run; pauseTimer stores elapsed time and cancels; continueTimer resumes from there, and
 * restoreProgress rebuilds that state from saved values. The speed factor stretches the timer's
 * wall-clock length while progress is divided back by it. A ProgressListener is told when progress
 * passes five seconds, which also turns the bar green, and when the timer finishes.
 */
package com.selvanor.app.ui.contest.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selvanor.app.R;

public class VideoProgressBar extends FrameLayout {
    private static final String TAG = VideoProgressBar.class.getSimpleName();
    private static final long TICK_INTERVAL_MILLIS = 100;
    private static final long MINIMUM_VIDEO_MILLIS = 5000;

    private ProgressBar progressBar;
    /**
     * Static, so the maximum in ticks is shared by every instance; 600 ticks is 60 s.
     */
    private static int maxVideoProgress = 600;

    private long totalMillis;
    /**
     * Recorded time still left, not wall-clock time; pauseTimer turns it into elapsed time.
     */
    private long lastMillisUntilFinish;
    /**
     * Recorded time at the last pause, where the next run resumes; zero means nothing recorded
     * yet.
     */
    private long lastPauseMillis;
    private boolean minimumReached;
    /**
     * Wall-clock stretch: at 2, each recorded second takes two seconds to fill.
     */
    private int speed = 1;

    private CountDownTimer countDownTimer;
    private ProgressListener progressListener;

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    public VideoProgressBar(Context context) {
        this(context, null);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setup() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.red_video_progress));
        progressBar.setMax(maxVideoProgress);
    }

    public void startTimer() {
        // Resets all run state; e.g. the default 600 ticks gives 60 000 ms.
        totalMillis = maxVideoProgress * TICK_INTERVAL_MILLIS;
        lastMillisUntilFinish = totalMillis;
        lastPauseMillis = 0L;
        minimumReached = false;
        start(totalMillis);
    }

    private void start(final long timeMillis) {
        // Cancels any running timer so two never update the bar at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        Log.d(TAG, "start: " + timeMillis + " speed: " + speed);
        countDownTimer = new CountDownTimer(timeMillis * speed, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example at speed 2 resuming 40 000 ms after a 20 000 ms pause: the timer runs 80
                // 000 ms; with 60 000 left, progress is (80 000 - 60 000) / 2 + 20 000 = 30 000
                // ms, 300 ticks, and lastMillisUntilFinish becomes 30 000.
                long progressAsMillis = ((timeMillis * speed - millisUntilFinished) / speed) + lastPauseMillis;
                Log.d(TAG, "onTick: " + progressAsMillis + " - " + millisUntilFinished);
                int progress = (int) (progressAsMillis / TICK_INTERVAL_MILLIS);
                progressBar.setProgress(progress);
                lastMillisUntilFinish = millisUntilFinished / speed;
                // Fires at most once per run and only with a listener set; without one, the flag
                // stays false and the bar keeps the red drawable.
                if (progressAsMillis > MINIMUM_VIDEO_MILLIS && progressListener != null && !minimumReached) {
                    minimumReached = true;
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.green_video_progress));
                    progressListener.onMinimumReached(VideoProgressBar.this, MINIMUM_VIDEO_MILLIS);
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                // Fills the bar fully, since the last tick can land short of the maximum.
                progressBar.setProgress(maxVideoProgress);
                if (progressListener != null)
                    progressListener.onTimeout(VideoProgressBar.this, maxVideoProgress * TICK_INTERVAL_MILLIS);
            }
        };
        countDownTimer.start();
    }

    public void pauseTimer() {
        // Elapsed recorded time from the last tick; with no tick since the last start, it keeps
        // the previous pause point.
        lastPauseMillis = totalMillis - lastMillisUntilFinish;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        addDelimiter();
    }

    /**
     * Example: total 60 000 ms with 45 000 left on an 800 px bar puts the delimiter at 0.25 × 800
     * = 200 px.
     */
    private void addDelimiter() {
        View delimiterView = new View(getContext());
        delimiterView.setBackgroundResource(android.R.color.white);
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.separator), LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = Math.round((1 - (((float) lastMillisUntilFinish / totalMillis))) * getWidth());
        addView(delimiterView, layoutParams);
    }

    private void addDelimiter(long remainingMillis) {
        View delimiterView = new View(getContext());
        delimiterView.setBackgroundResource(android.R.color.white);
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.separator), LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = Math.round((1 - (((float) remainingMillis / totalMillis))) * getWidth());
        addView(delimiterView, layoutParams);
    }

    /**
     * A zero pause point starts afresh, which also resets minimumReached.
     */
    public void continueTimer() {
        if (lastPauseMillis > 0)
            start(totalMillis - lastPauseMillis);
        else
            startTimer();
    }

    public void restoreProgress(long progressAsMillis, long[] segmentEnds) {
        // totalMillis comes from the current shared maximum, and lastPauseMillis ends up equal to
        // progressAsMillis, so continueTimer resumes there.
        totalMillis = maxVideoProgress * TICK_INTERVAL_MILLIS;
        int progress = (int) (progressAsMillis / TICK_INTERVAL_MILLIS);
        progressBar.setProgress(progress);
        lastMillisUntilFinish = totalMillis - progressAsMillis;
        lastPauseMillis = totalMillis - lastMillisUntilFinish;
        // Unlike the tick path, this notifies the listener again even if the minimum was already
        // reached.
        if (progressAsMillis > MINIMUM_VIDEO_MILLIS && progressListener != null) {
            minimumReached = true;
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.green_video_progress));
            progressListener.onMinimumReached(this, MINIMUM_VIDEO_MILLIS);
        } else {
            minimumReached = false;
        }
        // Each positive entry places one delimiter at segmentEnds[i] / totalMillis of the width,
        // e.g. 15 000 gives a quarter; zero or negative entries are skipped.
        for (int i = 0; i < segmentEnds.length; i++) {
            if (segmentEnds[i] > 0) {
                addDelimiter(totalMillis - segmentEnds[i]);
            }
        }
    }

    /**
     * The maximum is shared by every instance; this bar shows it at once. totalMillis only picks
     * up the new value at the next startTimer or restoreProgress.
     */
    public void setMaxVideoProgress(int maxVideoProgress) {
        VideoProgressBar.maxVideoProgress = maxVideoProgress;
        progressBar.setMax(maxVideoProgress);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * A running timer keeps the length set at its start, but its ticks divide by the new value.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public interface ProgressListener {
        void onMinimumReached(VideoProgressBar videoProgressBar, long minimumAsMillis);

        void onTimeout(VideoProgressBar videoProgressBar, long totalTimeAsMillis);
    }

}
