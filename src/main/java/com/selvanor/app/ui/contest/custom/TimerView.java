/*
 * Shows a dimmed countdown that blocks touches, counts whole seconds down with a rotation on each
 * tick, then hides itself and notifies a listener. startTimer makes the view visible and starts an
 * Android CountDownTimer, whose callbacks update the text. Cancelling on restart or on detach
 * keeps a stale countdown from firing.
 */
package com.selvanor.app.ui.contest.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.ui.util.AnimationUtil;

public class TimerView extends FrameLayout {

    private static final long TICK_INTERVAL = 1000L;
    private static final float BACKGROUND_OPACITY = 0.7f;
    private static final long ANIM_MILLIS = 500L;

    private OnTimeoutListener onTimeoutListener;

    private TextView textView;
    private CountDownTimer countdownTimer;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupContent();
    }

    private void setupContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_timer, this);
        initViews();
    }

    private void initViews() {
        // The black background and 0.7 alpha dim whatever lies below; alpha applies to the whole
        // view, so the digits are dimmed too.
        setBackgroundResource(android.R.color.black);
        setAlpha(BACKGROUND_OPACITY);
        // Being clickable, the view consumes touches, so controls beneath it can't be tapped while
        // it shows.
        setClickable(true);
        textView = (TextView) findViewById(R.id.textView_seconds);
    }

    public void startTimer(long millis) {
        // A new countdown replaces one still running, so only one ever times out.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        setVisibility(View.VISIBLE);
        // Shows the starting value at once, rounded to whole seconds: 2600 ms shows 3.
        textView.setText(String.valueOf(Math.round(millis / 1000f)));
        // The run is 200 ms longer than asked. For 3000 ms it runs 3200 ms, and the ticks see
        // about 3200, 2200 and 1200 ms and show 3, 2 and 1 before onFinish shows 0.
        countdownTimer = new CountDownTimer(200L + millis, TICK_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                textView.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)));
                AnimationUtil.rotateView(textView, ANIM_MILLIS);
            }

            // Hides the view before calling the listener, so the listener may call startTimer to
            // show it again.
            public void onFinish() {
                textView.setText("0");
                setVisibility(View.GONE);
                if (onTimeoutListener != null) {
                    onTimeoutListener.onTimeout(TimerView.this);
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The screen is gone: its countdown must not time out later.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * May be null; the countdown then only hides the view when it ends.
     */
    public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
        this.onTimeoutListener = onTimeoutListener;
    }


    public interface OnTimeoutListener {
        void onTimeout(TimerView timerView);
    }
}
