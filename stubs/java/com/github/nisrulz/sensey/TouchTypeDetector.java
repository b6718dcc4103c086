package com.github.nisrulz.sensey;

import android.view.GestureDetector;
import android.view.MotionEvent;

/*
 * A small stand-in for the Sensey library (com.github.nisrulz.sensey), which is not served here.
 * Turns a stream of touch events into taps (one, two or three fingers), double taps, long
 * presses, scrolls and swipes, through Android's GestureDetector plus a pointer count.
 */
public class TouchTypeDetector {

    // Directions handed to onScroll
    public static final int SCROLL_DIR_UP = 1;
    public static final int SCROLL_DIR_RIGHT = 2;
    public static final int SCROLL_DIR_DOWN = 3;
    public static final int SCROLL_DIR_LEFT = 4;

    // Directions handed to onSwipe
    public static final int SWIPE_DIR_UP = 5;
    public static final int SWIPE_DIR_RIGHT = 6;
    public static final int SWIPE_DIR_DOWN = 7;
    public static final int SWIPE_DIR_LEFT = 8;

    // A fling counts as a swipe once it covers this many pixels at this many pixels per second.
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    // A multi-finger touch counts as a tap when it ends within this time and moves this little.
    private static final int MULTI_TAP_MAX_DURATION = 300;
    private static final int MULTI_TAP_MAX_MOVE = 24;

    private final TouchTypListener touchTypListener;
    private final GestureDetector gestureDetector;

    private int maxPointers;
    private long downTime;
    private float downX;
    private float downY;

    TouchTypeDetector(TouchTypListener touchTypListener) {
        this.touchTypListener = touchTypListener;
        // A null context makes GestureDetector use the default slop and fling velocities.
        gestureDetector = new GestureDetector(null, new GestureListener());
    }

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                if (maxPointers > 1 && event.getEventTime() - downTime <= MULTI_TAP_MAX_DURATION
                        && Math.abs(event.getX() - downX) <= MULTI_TAP_MAX_MOVE
                        && Math.abs(event.getY() - downY) <= MULTI_TAP_MAX_MOVE) {
                    if (maxPointers == 2) {
                        touchTypListener.onTwoFingerSingleTap();
                    } else if (maxPointers == 3) {
                        touchTypListener.onThreeFingerSingleTap();
                    }
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            touchTypListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            touchTypListener.onDoubleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            touchTypListener.onLongPress();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are the last position minus the new one, so a finger moving right
            // gives a negative distanceX.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                touchTypListener.onScroll(distanceX < 0 ? SCROLL_DIR_RIGHT : SCROLL_DIR_LEFT);
            } else {
                touchTypListener.onScroll(distanceY < 0 ? SCROLL_DIR_DOWN : SCROLL_DIR_UP);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || maxPointers > 1) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) >= SWIPE_MIN_DISTANCE && Math.abs(velocityX) >= SWIPE_MIN_VELOCITY) {
                    touchTypListener.onSwipe(dx > 0 ? SWIPE_DIR_RIGHT : SWIPE_DIR_LEFT);
                    return true;
                }
            } else if (Math.abs(dy) >= SWIPE_MIN_DISTANCE && Math.abs(velocityY) >= SWIPE_MIN_VELOCITY) {
                touchTypListener.onSwipe(dy > 0 ? SWIPE_DIR_DOWN : SWIPE_DIR_UP);
                return true;
            }
            return false;
        }
    }

    public interface TouchTypListener {

        void onTwoFingerSingleTap();

        void onThreeFingerSingleTap();

        void onDoubleTap();

        void onScroll(int scrollDirection);

        void onSingleTap();

        void onSwipe(int swipeDirection);

        void onLongPress();
    }
}
