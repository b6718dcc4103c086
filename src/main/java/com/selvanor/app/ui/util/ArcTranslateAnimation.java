package com.selvanor.app.ui.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a quadratic Bezier curve from (fromX, fromY) to (toX, toY), bent towards the
 * control point (controlX, controlY). All values are pixel offsets from the view's own place.
 */
public class ArcTranslateAnimation extends Animation {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;
    private final float mControlX;
    private final float mControlY;

    public ArcTranslateAnimation(float fromX, float toX, float fromY, float toY, float controlX, float controlY) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
        mControlX = controlX;
        mControlY = controlY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float x = bezier(mFromX, mControlX, mToX, interpolatedTime);
        float y = bezier(mFromY, mControlY, mToY, interpolatedTime);
        t.getMatrix().setTranslate(x, y);
    }

    private static float bezier(float start, float control, float end, float time) {
        float rest = 1f - time;
        return rest * rest * start + 2f * rest * time * control + time * time * end;
    }
}
