package com.selvanor.app.ui.util.focusresizeadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * List whose focused row, the first one on screen, is tall (the custom item height) while the
 * rows below it are half as tall. Subclasses supply their rows as "footer" items; one empty row
 * is added after them so that the last rows can still scroll up into focus.
 * FocusResizeScrollListener resizes the rows while the list scrolls and reports each change
 * through the resize callbacks.
 */
public abstract class FocusResizeAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_SPACE = 2;

    private int itemHeight;
    private int itemSmallHeight;
    /**
     * The first row on screen. Rows up to it are bound tall, the rows after it small.
     */
    private int focusedPosition = 0;

    public FocusResizeAdapter(Context context, int customItemHeight) {
        this.itemHeight = customItemHeight;
        this.itemSmallHeight = customItemHeight / 2;
    }

    public abstract int getFooterItemCount();

    public abstract T onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFooterViewHolder(T holder, int position);

    /**
     * A row grew by offset, given in hundredths of the way from small to tall.
     */
    public abstract void onItemBigResize(RecyclerView.ViewHolder viewHolder, int position, int offset);

    /**
     * A row reached the tall height.
     */
    public abstract void onItemBigResizeScrolled(RecyclerView.ViewHolder viewHolder, int position, int offset);

    /**
     * A row shrank by offset, given in hundredths of the way from tall to small.
     */
    public abstract void onItemSmallResize(RecyclerView.ViewHolder viewHolder, int position, int offset);

    /**
     * A row reached the small height; also called when a row is bound small.
     */
    public abstract void onItemSmallResizeScrolled(RecyclerView.ViewHolder viewHolder, int position, int offset);

    /**
     * Called when a row is bound tall.
     */
    public abstract void onItemInit(RecyclerView.ViewHolder viewHolder);

    @Override
    public int getItemCount() {
        int footerItemCount = getFooterItemCount();
        return footerItemCount == 0 ? 0 : footerItemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getFooterItemCount() ? VIEW_TYPE_FOOTER : VIEW_TYPE_SPACE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        // The empty row fills what is left of the list below a tall row.
        View space = new View(parent.getContext());
        space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(0, parent.getHeight() - itemHeight)));
        return new RecyclerView.ViewHolder(space) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_FOOTER) {
            return;
        }
        onBindFooterViewHolder((T) holder, position);
        if (position <= focusedPosition) {
            setHeight(holder.itemView, itemHeight);
            onItemInit(holder);
        } else {
            setHeight(holder.itemView, itemSmallHeight);
            onItemSmallResizeScrolled(holder, position, 0);
        }
    }

    int getItemHeight() {
        return itemHeight;
    }

    int getItemSmallHeight() {
        return itemSmallHeight;
    }

    void setFocusedPosition(int focusedPosition) {
        this.focusedPosition = focusedPosition;
    }

    boolean isFooterItem(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() == VIEW_TYPE_FOOTER;
    }

    static void setHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }
}
