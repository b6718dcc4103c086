/*
 * Builds the recording control overlay from the view_video_control layout and turns taps and
 * presses on its buttons into ActionListener calls. Set the listener before recording can start,
 * because the record, timeout and startRecord paths call it without a null check. The record
 * button's selected state is the record flag: pressing starts recording, lifting or cancelling
 * stops it, and while recording the control row is hidden and audio picking, camera swap and speed
 * changes are ignored. A VideoProgressBar child enforces the time limit: passing its minimum
 * reveals the continue view, and its timeout ends recording for good.
 */
package com.selvanor.app.ui.contest.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Audio;
import com.selvanor.app.ui.util.AnimationUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoControlView extends FrameLayout {
    public static final String TAG = VideoControlView.class.getSimpleName();

    /**
     * Size in pixels that Picasso resizes the audio cover to before center-cropping it into the
     * round avatar button.
     */
    private static final int AUDIO_COVER_WIDTH = 300;
    private static final int AUDIO_COVER_HEIGHT = 300;

    /**
     * Timing arguments for AnimationUtil.rollView; the rotation value is multiplied per button, so
     * the three speed buttons get staggered timings.
     */
    private static final long SPEED_EXPANSION_MILLIS = 600;
    private static final long SPEED_ROTATION_MILLIS = 230;

    /**
     * Coefficients reported by getSpeedCoefficient; SPEED_SLOW is never returned by it.
     */
    public static final float SPEED_SLOW = 0.5F;
    public static final float SPEED_NORMAL = 1.0F;
    public static final float SPEED_FAST = 1.5F;
    public static final float SPEED_VERY_FAST = 2.4F;

    private View continueView;
    private View speedOptionsView;
    /**
     * Speed button last chosen while the options were expanded; it starts as the normal speed
     * button, so the coefficient is 1.0 until another is picked.
     */
    private View lastSelectedSpeedView;

    private LinearLayout llControlButtons;
    private VideoProgressBar videoProgressBar;

    private ImageView cameraReverseButton;
    private ImageView fastButton;
    private ImageView veryFastButton;
    private ImageView speedButton;
    private ImageView timerButton;
    private ImageView recordButton;
    private ImageView closeButton;

    private CircleImageView playAvatarButton;

    /**
     * Receives every user action; it is null until setActionListener is called.
     */
    private ActionListener actionListener;

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public VideoControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * Inflates into this view itself, so every id looked up in initViews must exist in
     * view_video_control; listeners are wired only after all views are found.
     */
    private void setup() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_video_control, this);

        initViews();
        initListeners();
    }

    private void initViews() {
        llControlButtons = (LinearLayout) findViewById(R.id.layout_buttons);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        playAvatarButton = (CircleImageView) findViewById(R.id.btn_play_avatar);
        cameraReverseButton = (ImageView) findViewById(R.id.btn_camera_reverse);
        timerButton = (ImageView) findViewById(R.id.btn_timer);
        speedButton = (ImageView) findViewById(R.id.btn_speed);
        lastSelectedSpeedView = speedButton;
        fastButton = (ImageView) findViewById(R.id.btn_fast);
        veryFastButton = (ImageView) findViewById(R.id.btn_very_fast);
        recordButton = (ImageView) findViewById(R.id.btn_record);
        videoProgressBar = (VideoProgressBar) findViewById(R.id.video_progress);
        continueView = findViewById(R.id.continue_view);
        speedOptionsView = findViewById(R.id.speed_options);
    }

    private void initListeners() {
        final OnClickListener buttonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener every tap is ignored, including the speed toggles, because they
                // sit inside this check too.
                if (actionListener != null) {
                    switch (v.getId()) {
                        case R.id.btn_close:
                            actionListener.onCancelClick(VideoControlView.this, v);
                            break;
                        case R.id.continue_view:
                            actionListener.onContinueClick(VideoControlView.this, v);
                            break;
                        case R.id.btn_play_avatar:
                            // Audio picking and camera swapping are blocked while the record
                            // button is selected.
                            if (!isRecording())
                                actionListener.onPickAudioClick(VideoControlView.this, v);
                            break;
                        case R.id.btn_camera_reverse:
                            if (!isRecording())
                                actionListener.onSwapCameraClick(VideoControlView.this, v);
                            break;
                        case R.id.btn_timer:
                            actionListener.onTimerClick(VideoControlView.this, v);
                            break;
                        case R.id.btn_very_fast:
                        case R.id.btn_fast:
                        case R.id.btn_speed:
                            toggleSpeedOption(v);
                            break;
                    }
                }
            }
        };
        final OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A DOWN while already recording, or an UP or CANCEL while stopped, changes
                // nothing, so each press yields exactly one start and one stop.
                if (v.getId() == R.id.btn_record) {
                    boolean isRecording = v.isSelected();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!isRecording) {
                            isRecording = !isRecording;
                            v.setSelected(isRecording);
                            toggleControlsVisibility(View.GONE);
                            // The listener gets true on press and false on release; this handler
                            // neither starts nor pauses the progress timer, which continueTimer
                            // and pauseTimer control.
                            actionListener.onRecordClick(VideoControlView.this, v, isRecording);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (isRecording) {
                            isRecording = !isRecording;
                            v.setSelected(isRecording);
                            toggleControlsVisibility(View.VISIBLE);
                            actionListener.onRecordClick(VideoControlView.this, v, isRecording);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own press and click
                // handling still runs.
                return false;
            }
        };

        recordButton.setOnTouchListener(touchListener);
        closeButton.setOnClickListener(buttonListener);
        playAvatarButton.setOnClickListener(buttonListener);
        cameraReverseButton.setOnClickListener(buttonListener);
        timerButton.setOnClickListener(buttonListener);
        speedButton.setOnClickListener(buttonListener);
        fastButton.setOnClickListener(buttonListener);
        veryFastButton.setOnClickListener(buttonListener);
        continueView.setOnClickListener(buttonListener);

        videoProgressBar.setProgressListener(new VideoProgressBar.ProgressListener() {
            @Override
            public void onMinimumReached(VideoProgressBar progressBar, long minimumAsMillis) {
                // Revealed once the bar passes its minimum length; nothing in this view hides it
                // again.
                continueView.setVisibility(VISIBLE);
            }

            @Override
            public void onTimeout(VideoProgressBar progressBar, long totalTimeAsMillis) {
                // Timeout is final: pausing also draws a delimiter, removing the touch listener
                // leaves the record button unresponsive, and the listener still receives a stop
                // with isRecording false.
                videoProgressBar.pauseTimer();
                recordButton.setSelected(false);
                recordButton.setOnTouchListener(null);
                timerButton.setEnabled(false);
                actionListener.onRecordClick(VideoControlView.this, recordButton, false);
                toggleControlsVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Resumes from the last pause, or starts a fresh run when nothing has been recorded yet.
     */
    public void continueTimer() {
        videoProgressBar.continueTimer();
    }

    public void pauseTimer() {
        videoProgressBar.pauseTimer();
    }

    private void toggleControlsVisibility(int visibility) {
        llControlButtons.setVisibility(visibility);
    }

    /**
     * Does nothing while recording. When collapsed, a tap on any of the three buttons expands the
     * group; when expanded, the tapped button becomes the selection, sets the bar speed (normal 1,
     * fast 2, very fast 3) and the group collapses.
     */
    private void toggleSpeedOption(final View selectedButton) {
        if (!isRecording()) {
            boolean isExpanded;
            // the speed button's tag holds whether the speed options are expanded
            final Boolean tag = (Boolean) speedButton.getTag();
            if (tag != null)
                isExpanded = tag;
            else
                isExpanded = false;

            if (isExpanded) {
                // Only a tap while expanded changes the selection, so the tap that opens the group
                // never does.
                lastSelectedSpeedView = selectedButton;
                if (speedButton == selectedButton) {
                    videoProgressBar.setSpeed(1);
                }
                // The speed button gets true in the flag argument when another button was chosen;
                // each of the other two gets false only when it is the chosen one.
                AnimationUtil.rollView(speedButton, SPEED_ROTATION_MILLIS, SPEED_EXPANSION_MILLIS, selectedButton != speedButton,
                        0, 0, 0, 0);
                if (fastButton == selectedButton) {
                    videoProgressBar.setSpeed(2);
                    AnimationUtil.rollView(fastButton, SPEED_ROTATION_MILLIS * 2, SPEED_EXPANSION_MILLIS, false,
                            0, fastButton.getWidth(), 0, 0);
                } else {
                    AnimationUtil.rollView(fastButton, SPEED_ROTATION_MILLIS * 2, SPEED_EXPANSION_MILLIS, true,
                            0, fastButton.getWidth(), 0, 0);
                }
                if (veryFastButton == selectedButton) {
                    videoProgressBar.setSpeed(3);
                    AnimationUtil.rollView(veryFastButton, SPEED_ROTATION_MILLIS * 3, SPEED_EXPANSION_MILLIS, false,
                            0, veryFastButton.getWidth() * 2, 0, 0);
                } else {
                    AnimationUtil.rollView(veryFastButton, SPEED_ROTATION_MILLIS * 3, SPEED_EXPANSION_MILLIS, true,
                            0, veryFastButton.getWidth() * 2, 0, 0);
                }
            } else {
                // Expanding passes one and two speed-button widths in the first position argument
                // (e.g. a 120 px button gives 120 and 240), while collapsing passes each button's
                // own width, or twice it, in the second.
                int speedButtonWidth = speedButton.getWidth();
                AnimationUtil.rollView(speedButton, SPEED_ROTATION_MILLIS, SPEED_EXPANSION_MILLIS, false,
                        0, 0, 0, 0);
                AnimationUtil.rollView(fastButton, SPEED_ROTATION_MILLIS * 3, SPEED_EXPANSION_MILLIS, false,
                        speedButtonWidth, 0, 0, 0);
                AnimationUtil.rollView(veryFastButton, SPEED_ROTATION_MILLIS * 4, SPEED_EXPANSION_MILLIS, false,
                        speedButtonWidth * 2, 0, 0, 0);
            }
            // Flipped after the animations, so the next tap takes the other branch.
            speedButton.setTag(!isExpanded);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * INVISIBLE rather than GONE, so the speed options keep their space in the layout.
     */
    public void enableSpeedOption(boolean isEnable) {
        int visibility = isEnable ? View.VISIBLE : View.INVISIBLE;
        speedOptionsView.setVisibility(visibility);
    }

    /**
     * Fast maps to 1.5, very fast to 2.4 and anything else to 1.0; these are separate from the
     * integer speeds 2 and 3 handed to the progress bar.
     */
    public float getSpeedCoefficient() {
        return lastSelectedSpeedView == fastButton ? SPEED_FAST :
                (lastSelectedSpeedView == veryFastButton ? SPEED_VERY_FAST : SPEED_NORMAL);
    }

    /**
     * Loads only when the cover URI is non-null and non-empty; otherwise the avatar keeps its
     * current image. A failed load falls back to the play_avatar drawable.
     */
    public void setAudioCover(Audio audio) {
        if (audio.getCoverUri() != null && !audio.getCoverUri().isEmpty()) {
            Picasso.with(FamousApp.getInstance())
                    .load(audio.getCoverUri())
                    .resize(AUDIO_COVER_WIDTH, AUDIO_COVER_HEIGHT)
                    .centerCrop()
                    .into(playAvatarButton, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            playAvatarButton.setImageResource(R.drawable.play_avatar);
                        }
                    });
        }
    }

    /**
     * True from press until release or timeout, and after startRecord.
     */
    public boolean isRecording() {
        return recordButton.isSelected();
    }

    /**
     * performClick reaches click listeners, not the touch listener, so this never toggles
     * recording through the touch handler.
     */
    public boolean performRecordingClick() {
        return recordButton.performClick();
    }

    /**
     * Starts recording without a touch: the timer resumes before the listener hears true. A later
     * release still stops it, since the touch handler reads the selected state.
     */
    public void startRecord() {
        videoProgressBar.continueTimer();
        recordButton.setSelected(true);
        actionListener.onRecordClick(this, recordButton, true);
        toggleControlsVisibility(View.GONE);
    }

    /**
     * Each entry in segmentEnds is an elapsed time at which the bar draws one delimiter.
     */
    public void setRecordProgress(long progressAsMillis, long[] segmentEnds) {
        videoProgressBar.restoreProgress(progressAsMillis, segmentEnds);
    }

    /**
     * Sets the maximum for every VideoProgressBar, in 100 ms ticks, so 300 means 30 s.
     */
    public void setVideoMaxLength(int maxLength) {
        videoProgressBar.setMaxVideoProgress(maxLength);
    }

    public void enableCameraSwitch() {
        cameraReverseButton.setEnabled(true);
    }

    public void disableCameraSwitch() {
        cameraReverseButton.setEnabled(false);
    }

    /**
     * Each callback receives this view and the view that was tapped; onRecordClick also carries
     * the new record state.
     */
    public interface ActionListener {
        void onCancelClick(VideoControlView videoControlView, View button);

        void onPickAudioClick(VideoControlView videoControlView, View button);

        void onSwapCameraClick(VideoControlView videoControlView, View button);

        void onTimerClick(VideoControlView videoControlView, View button);

        void onRecordClick(VideoControlView videoControlView, View button, boolean isRecording);

        void onContinueClick(VideoControlView videoControlView, View button);
    }

}
