/*
 * Plays a like burst inside a RelativeLayout. A main heart zooms in at the container's center with
 * a bounce. It then resizes toward the like button's height while moving up to sit above that
 * button. At the same time, three timed layers of small hearts arc outward from the center and
 * shrink away. Every added view is removed from the container once its animation ends, and the
 * listener hears only when the main heart's move finishes.
 */
package com.selvanor.app.ui.contest;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvanor.app.R;
import com.selvanor.app.ui.util.AnimationUtil;
import com.selvanor.app.ui.util.ArcTranslateAnimation;

/**
 * Runnable so start() can post it to the main looper. Each instance keeps its own views, so
 * animations that overlap do not disturb each other.
 */
public class LikeAnimation implements Runnable {

    private static final String TAG = LikeAnimation.class.getSimpleName();
    private Activity mActivity;
    private LikeAnimationListener mLikeAnimationListener;
    private RelativeLayout mContainer;
    private ImageView mLikeButton;
    /**
     * The container's center in its own coordinates, found as half its width and height.
     */
    private int[] mParentCenterLocation;

    private ImageView mMainHeart;
    private PointF centerPoint;

    /**
     * Degrees between neighbouring hearts in one layer.
     */
    private static int ANGLE_BETWEEN_HEARTS = 20;
    private static int HEARTS_PER_LAYER = 20;
    /**
     * Added to each heart's angle to place its arc's control point. For example, a heart aimed at
     * 20° curves through a point at 70°.
     */
    private static int MIDDLE_POINT_ANGLE = 50;


    public LikeAnimation(Activity activity, RelativeLayout container, ImageView likeButton, LikeAnimationListener likeAnimationListener) {

        mActivity = activity;
        mLikeAnimationListener = likeAnimationListener;
        mContainer = container;
        mLikeButton = likeButton;
    }

    @Override
    public void run() {

        startLikeAnimation();
    }

    /**
     * Posting to the main looper runs the animation on the UI thread, even when start is called
     * from another thread.
     */
    public void start() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this);
    }

    private void startLikeAnimation() {

        mParentCenterLocation = new int[2];
        // For example, a 1080×1920 container gives a center of (540, 960).
        mParentCenterLocation[0] = mContainer.getWidth() / 2;
        mParentCenterLocation[1] = mContainer.getHeight() / 2;

        mMainHeart = new ImageView(mActivity);

        Drawable mainHeartDrawable = mActivity.getResources().getDrawable(R.drawable.fameicon_1);
        mMainHeart.setImageDrawable(mainHeartDrawable);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The main heart sits centered in the container, independent of the small hearts' explicit
        // x/y.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMainHeart.setLayoutParams(lp);

        mContainer.addView(mMainHeart);

        centerPoint = new PointF(0f, 0f);

        Animation zoomAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.main_hear_like_zoom_in);
        zoomAnimation.setInterpolator(new BounceInterpolator());
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The resize and the move start only after the zoom-in has finished.
                finalAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMainHeart.startAnimation(zoomAnimation);

        // Layers start at 0, 185 and 375 ms, and each one lasts 750 ms, so the three bursts
        // overlap.
        initHeartsLayer(0f);
        initHeartsLayer(185f);
        initHeartsLayer(375f);
    }

    private void finalAnimation() {

        // A ResizeAnimation built with the like button's height runs on the main heart for 500 ms,
        // the same length as the move below.
        AnimationUtil.ResizeAnimation resizeAnimation = new AnimationUtil.ResizeAnimation(mMainHeart, mLikeButton.getHeight());
        resizeAnimation.setDuration(500);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden; the view leaves the container when the move ends.
                mMainHeart.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMainHeart.startAnimation(resizeAnimation);

        int[] likeLocation = new int[2];
        // Window coordinates of the like button, used below as the target y within the container.
        mLikeButton.getLocationInWindow(likeLocation);

        Log.d(TAG, "LIKE POSITION: " + likeLocation[0] + " " + likeLocation[1]);

        // x centers a button-wide span in the container: width 1080 with a 100 px button gives
        // 490. y puts the heart one button-height above the button: top 1700 with height 100 gives
        // 1600.
        mMainHeart.animate().setDuration(500)
                .x(mContainer.getWidth() / 2 - mLikeButton.getWidth() / 2)
                .y(likeLocation[1] - mLikeButton.getHeight())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fires when the move ends; the resize runs for the same 500 ms. The heart
                        // then leaves the container.
                        mContainer.removeView(mMainHeart);
                        // Called only here, after the main heart has been removed.
                        mLikeAnimationListener.onAnimationEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Adds HEARTS_PER_LAYER hearts at the center. Each arcs outward and shrinks to zero over
     * 750 ms. Steps of 20° give angles 0 to 380°, so the last heart passes a full turn.
     */
    private void initHeartsLayer(float startOffset) {

        final Drawable heartDrawable = mActivity.getResources().getDrawable(R.drawable.icon_like_full_red);

        // Starts at half the container width, so the hearts can reach the container's sides.
        float radius = mContainer.getWidth() / 2;

        for (int i = 0; i < HEARTS_PER_LAYER; i++) {

            final ImageView heart = new ImageView(mActivity);
            heart.setImageDrawable(heartDrawable);
            // The heart starts centered on the container's center, using the drawable's intrinsic
            // size.
            heart.setX(mParentCenterLocation[0] - heartDrawable.getIntrinsicWidth() / 2);
            heart.setY(mParentCenterLocation[1] - heartDrawable.getIntrinsicHeight() / 2);

            // A newly created view has not been laid out yet and reports width 0, so radius keeps
            // its value here.
            radius = radius - (heart.getWidth() / 2);
            float angleOfRotation = ANGLE_BETWEEN_HEARTS * i;

            // With radius 540 and i = 1, the end offset is about (507.4, 184.7). The control
            // point, at 70° and radius 270, is about (92.3, 253.7). Because screen y points down,
            // rising angles turn clockwise.
            PointF finalPoint = getCirclePoint(angleOfRotation, radius);
            PointF controlPoint = getCirclePoint(MIDDLE_POINT_ANGLE + angleOfRotation, radius / 2);

            ArcTranslateAnimation animation = new ArcTranslateAnimation(0, finalPoint.x,
                    0, finalPoint.y, controlPoint.x, controlPoint.y);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(750);
            // Keeps each heart at its end offset after the arc finishes, instead of jumping back
            // to the center.
            animation.setFillAfter(true);
            animation.setStartOffset((long) startOffset);

            mContainer.addView(heart);

            // animate() returns the view's single ViewPropertyAnimator. Both scale calls are
            // queued in the same frame, so scaleX and scaleY shrink together with the same delay
            // and duration as the arc.
            heart.animate()
                    .setStartDelay((long) startOffset)
                    .setDuration(750)
                    .scaleX(0.0f);

            // Once shrunk to nothing the heart leaves the container.
            heart.animate()
                    .setStartDelay((long) startOffset)
                    .setDuration(750)
                    .scaleY(0.0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mContainer.removeView(heart);
                        }
                    });

            heart.startAnimation(animation);
        }
    }

    private PointF getCirclePoint(float degree, float radius) {
        return getCirclePoint(new PointF(0, 0), degree, radius);
    }

    private PointF getCirclePoint(PointF centerPoint, float degree, float radius) {
        // Degrees are converted to radians for Math.cos and Math.sin. For example, 90° with radius
        // 100 gives about (0, 100) from the given center.
        double radian = degree * Math.PI / 180;
        float x = (float) (centerPoint.x + radius * Math.cos(radian));
        float y = (float) (centerPoint.y + radius * Math.sin(radian));
        return new PointF(x, y);
    }


    /**
     * Lets the caller react once the main heart has reached the like button.
     */
    public interface LikeAnimationListener {

        void onAnimationEnd();
    }
}
