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
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        startSmoothScroll(new TopSnapScroller(recyclerView, position, true));
    }

    /**
     * The rows above the target grow while the list scrolls, so a first pass can stop short of it.
     * A second pass, started once the list is idle and not being dragged, then brings the target
     * row to the top.
     */
    private class TopSnapScroller extends LinearSmoothScroller {
        private final RecyclerView recyclerView;
        private final int position;
        private final boolean correctAfterStop;

        TopSnapScroller(RecyclerView recyclerView, int position, boolean correctAfterStop) {
            super(recyclerView.getContext());
            this.recyclerView = recyclerView;
            this.position = position;
            this.correctAfterStop = correctAfterStop;
            setTargetPosition(position);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (!correctAfterStop) {
                return;
            }
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    SmoothLayoutManager layoutManager = SmoothLayoutManager.this;
                    View target = layoutManager.findViewByPosition(position);
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                            && (target == null || layoutManager.getDecoratedTop(target) != layoutManager.getPaddingTop())) {
                        layoutManager.startSmoothScroll(new TopSnapScroller(recyclerView, position, false));
                    }
                }
            });
        }
    }
}
