package com.selvanor.app.ui.util.focusresizeadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Vertical LinearLayoutManager whose smooth scroll is slower than the default and stops with the
 * target row at the top of the list, where it takes the focus.
 */
public class SmoothLayoutManager extends LinearLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 100f;

    public SmoothLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            /**
             * With a FocusResizeAdapter the rows between the first one and the target grow while
             * the list scrolls, and every row above the target is tall once it reaches the top.
             * So the distance is counted in tall rows from the first row on screen, not taken from
             * where the target is now.
             */
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                SmoothLayoutManager layoutManager = SmoothLayoutManager.this;
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(firstPosition);
                if (!(recyclerView.getAdapter() instanceof FocusResizeAdapter) || firstView == null) {
                    return super.calculateDyToMakeVisible(view, snapPreference);
                }
                int itemHeight = ((FocusResizeAdapter) recyclerView.getAdapter()).getItemHeight();
                int distance = (layoutManager.getPosition(view) - firstPosition) * itemHeight
                        + layoutManager.getDecoratedTop(firstView) - layoutManager.getPaddingTop();
                return -distance;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
