package com.selvanor.app.ui.util.focusresizeadapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Resizes the rows of a FocusResizeAdapter as the list scrolls. The first row on screen stays
 * tall; the row below it grows as the first one leaves the top, so that it is tall by the time it
 * becomes first; every row further down is small. Each height change is reported to the adapter.
 */
public class FocusResizeScrollListener extends RecyclerView.OnScrollListener {
    private FocusResizeAdapter adapter;
    private LinearLayoutManager layoutManager;

    public FocusResizeScrollListener(FocusResizeAdapter adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A listener left on the list after its adapter was replaced does nothing.
        if (recyclerView.getAdapter() != adapter) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View firstView = layoutManager.findViewByPosition(firstPosition);
        if (firstView == null || firstView.getHeight() <= 0) {
            return;
        }
        adapter.setFocusedPosition(firstPosition);

        int bigHeight = adapter.getItemHeight();
        int smallHeight = adapter.getItemSmallHeight();
        int resizeRange = Math.max(1, bigHeight - smallHeight);
        // How much of the first row has left the top, from 0 to 1.
        float scrolledOut = Math.min(1f, Math.max(0f, -firstView.getTop() / (float) firstView.getHeight()));

        boolean resized = false;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder == null || !adapter.isFooterItem(holder)) {
                continue;
            }
            int position = holder.getLayoutPosition();
            int height;
            if (position <= firstPosition) {
                height = bigHeight;
            } else if (position == firstPosition + 1) {
                height = smallHeight + Math.round(resizeRange * scrolledOut);
            } else {
                height = smallHeight;
            }
            int currentHeight = child.getLayoutParams().height;
            if (height == currentHeight) {
                continue;
            }
            int offset = Math.round(Math.abs(height - currentHeight) * 100f / resizeRange);
            FocusResizeAdapter.setHeight(child, height);
            resized = true;
            if (height == bigHeight) {
                adapter.onItemBigResizeScrolled(holder, position, offset);
            } else if (height == smallHeight) {
                adapter.onItemSmallResizeScrolled(holder, position, offset);
            } else if (height > currentHeight) {
                adapter.onItemBigResize(holder, position, offset);
            } else {
                adapter.onItemSmallResize(holder, position, offset);
            }
        }
        // During a layout pass the list drops the layout requests of its rows, so a new pass is
        // asked for once this one is over.
        if (resized && recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.requestLayout();
                }
            });
        }
    }
}
