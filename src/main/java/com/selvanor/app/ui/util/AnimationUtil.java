package com.selvanor.app.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * View animations shared by the screens. The "in" animations make the view visible first; the
 * "out" animations hide it (GONE) when they end. An animation that is replaced by another one on
 * the same view before it ends does not hide the view.
 */
public class AnimationUtil {

    public static void fadeIn(View view, int durationMillis) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(durationMillis)
                .setListener(null);
    }

    public static void fadeOut(final View view, int durationMillis) {
        view.animate().cancel();
        view.animate()
                .alpha(0f)
                .setDuration(durationMillis)
                .setListener(null)
                .withEndAction(hideAction(view));
    }

    /**
     * Moves the view up from one own height below its place.
     */
    public static void slideInUp(View view, int durationMillis) {
        view.animate().cancel();
        view.setTranslationY(view.getHeight());
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0f)
                .setDuration(durationMillis)
                .setListener(null);
    }

    public static void slideOutDown(View view, int durationMillis) {
        view.animate().cancel();
        view.animate()
                .translationY(view.getHeight())
                .setDuration(durationMillis)
                .setListener(null)
                .withEndAction(hideAction(view));
    }

    /**
     * Moves the view right, from one own width left of its place.
     */
    public static void slideInRight(View view, int durationMillis) {
        view.animate().cancel();
        view.setTranslationX(-view.getWidth());
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationX(0f)
                .setDuration(durationMillis)
                .setListener(null);
    }

    public static void slideOutLeft(View view, int durationMillis) {
        view.animate().cancel();
        view.animate()
                .translationX(-view.getWidth())
                .setDuration(durationMillis)
                .setListener(null)
                .withEndAction(hideAction(view));
    }

    /**
     * One full turn.
     */
    public static void rotateView(View view, long durationMillis) {
        view.setRotation(0f);
        view.animate()
                .rotation(360f)
                .setDuration(durationMillis)
                .setListener(null);
    }

    /**
     * Rolls the view: one full turn in rotationMillis while it moves from (fromX, fromY) to
     * (toX, toY), offsets from its laid-out place, in expansionMillis. The view is shown when the
     * roll starts, and made INVISIBLE at the end when hideAtEnd is set.
     */
    public static void rollView(final View view, long rotationMillis, long expansionMillis, final boolean hideAtEnd,
                                int fromX, int toX, int fromY, int toY) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        rotation.setDuration(rotationMillis);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX);
        translationX.setDuration(expansionMillis);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        translationY.setDuration(expansionMillis);

        AnimatorSet roll = new AnimatorSet();
        roll.playTogether(rotation, translationX, translationY);
        roll.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        roll.start();
    }

    /**
     * Animates the layout width from the current width to the given one.
     */
    public static void resizeWidthAnimation(final View view, int width) {
        ValueAnimator resize = ValueAnimator.ofInt(view.getWidth(), width);
        resize.setDuration(300);
        resize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        resize.start();
    }

    private static Runnable hideAction(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Resizes the view's layout width and height from their current values to targetSize pixels.
     */
    public static class ResizeAnimation extends Animation {

        private final View mView;
        private final int mTargetSize;
        private final int mStartWidth;
        private final int mStartHeight;

        public ResizeAnimation(View view, int targetSize) {
            mView = view;
            mTargetSize = targetSize;
            mStartWidth = view.getWidth();
            mStartHeight = view.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            lp.width = (int) (mStartWidth + (mTargetSize - mStartWidth) * interpolatedTime);
            lp.height = (int) (mStartHeight + (mTargetSize - mStartHeight) * interpolatedTime);
            mView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
