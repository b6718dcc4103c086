package com.selvanor.app.ui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Visibility checks for the video items of a scrolling list.
 */
public class FamVideoViewUtil {

    /**
     * The part of the view's area that lies inside the given ancestor's bounds, from 0 (none or
     * not laid out) to 1 (all of it). For example a view whose lower half is scrolled out of the
     * list gives 0.5.
     */
    public static float visibleAreaOffset(View view, ViewParent parent) {
        int area = view.getWidth() * view.getHeight();
        if (area == 0 || !(parent instanceof ViewGroup)) {
            return 0f;
        }
        ViewGroup container = (ViewGroup) parent;
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        try {
            container.offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException e) {
            // The view is no longer a descendant of the container.
            return 0f;
        }
        if (!rect.intersect(0, 0, container.getWidth(), container.getHeight())) {
            return 0f;
        }
        return (float) (rect.width() * rect.height()) / area;
    }
}
