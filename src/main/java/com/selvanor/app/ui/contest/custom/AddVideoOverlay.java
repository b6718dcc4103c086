/*
 * Inflates a layout of one add button, two option buttons and a dimming overlay, and shows or
 * hides the options with animations when the add button is tapped. One boolean tracks whether the
 * options are shown. toggle flips it, runs the matching fade and slide animations, swaps the add
 * button's image, and logs analytics on each reveal. Taps on the two options go to a single
 * registered listener along with this overlay, so the host can react and call toggle itself.
 */
package com.selvanor.app.ui.contest.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvanor.app.R;
import com.selvanor.app.ui.util.AnimationUtil;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class AddVideoOverlay extends RelativeLayout {

    /**
     * The length of each toggle animation in ms, so a tapped button stays disabled exactly as long
     * as the animation runs.
     */
    private static final int TOGGLE_DURATION = 300;

    /**
     * False at start, so the first toggle call reveals the options; toggle only inverts it, so it
     * must stay in step with what the animations last did.
     */
    private boolean overlayVisible = false;

    private ImageView addButton;
    private View pickAudioButton;
    private View freeStyleButton;
    private View overlayView;

    /**
     * May stay null; option taps are then ignored after the brief disable.
     */
    private OnOptionClickListener onOptionClickListener;


    public AddVideoOverlay(Context context) {
        this(context, null);
    }

    public AddVideoOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    /**
     * Shared by all constructors: the layout must be inflated before initViews looks views up by
     * id, and they must be found before initListeners attaches to them.
     */
    private void setupView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_add_video_overlay, this);
        initViews();
        initListeners();
    }

    /**
     * Reads the add button's top edge relative to this layout, which is 0 until a layout pass has
     * placed it.
     */
    public int getAddButtonTop() {
        return addButton.getTop();
    }

    private void initViews() {
        overlayView = findViewById(R.id.overlay);
        addButton = (ImageView) findViewById(R.id.btn_add_new);
        pickAudioButton = findViewById(R.id.btn_pick_audio);
        freeStyleButton = findViewById(R.id.btn_free_style);
    }

    private void initListeners() {
        // One listener serves all three buttons and dispatches on view id; each tap first disables
        // only the tapped button.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //disable button for 'TOGGLE_DURATION' amount of time to avoid double clicks during animation
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, TOGGLE_DURATION);

                switch (v.getId()) {
                    case R.id.btn_add_new:
                        toggle();
                        break;
                    case R.id.btn_pick_audio:
                        if (onOptionClickListener != null) {
                            onOptionClickListener.onPickAudioClick(AddVideoOverlay.this, v);
                        }
                        break;
                    case R.id.btn_free_style:
                        if (onOptionClickListener != null) {
                            onOptionClickListener.onFreeStyleClick(AddVideoOverlay.this, v);
                        }
                        break;
                }
            }
        };
        addButton.setOnClickListener(buttonListener);
        pickAudioButton.setOnClickListener(buttonListener);
        freeStyleButton.setOnClickListener(buttonListener);
    }

    //show or hide the overlay and option buttons with animation
    public void toggle() {
        // The flag flips before the branch, so the branch reads the new state, and true means
        // show.
        overlayVisible = !overlayVisible;
        if (overlayVisible) {
            AnimationUtil.fadeIn(overlayView, TOGGLE_DURATION);
            AnimationUtil.slideInUp(pickAudioButton, TOGGLE_DURATION);
            AnimationUtil.slideInRight(freeStyleButton, TOGGLE_DURATION);
            addButton.setImageResource(R.drawable.btn_close_selector);
            // These two analytics calls run on every reveal and never on hide.
            WelmelioUtil.addRecordContestVideoEvent();
            MixpanelUtil.pageLoaded("Start recording");
        } else {
            AnimationUtil.fadeOut(overlayView, TOGGLE_DURATION);
            AnimationUtil.slideOutDown(pickAudioButton, TOGGLE_DURATION);
            AnimationUtil.slideOutLeft(freeStyleButton, TOGGLE_DURATION);
            addButton.setImageResource(R.drawable.btn_add_new);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops option taps from being passed on.
     */
    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    public interface OnOptionClickListener {
        void onPickAudioClick(AddVideoOverlay addVideoOverlay, View view);

        void onFreeStyleClick(AddVideoOverlay addVideoOverlay, View view);
    }

}
