/*
 * Adapts a list of Help items to an expandable RecyclerView. The library asks it for parent and
 * child view holders, which it inflates from their item layouts, and hands it items to bind, which
 * it casts to Help and passes to the holder's bind.
 */
package com.selvanor.app.ui.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.selvanor.app.R;
import com.selvanor.app.model.Help;

import java.util.List;

public class HelpAdapter extends ExpandableRecyclerAdapter<HelpParentViewHolder, HelpChildViewHolder> {
    private LayoutInflater mLayoutInflater;

    /**
     * Every parent item and every child must be a Help, because both bind methods cast to it; any
     * other type throws ClassCastException on bind.
     */
    public HelpAdapter(final Context context, @NonNull final List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HelpParentViewHolder onCreateParentViewHolder(@NonNull final ViewGroup parentViewGroup) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = mLayoutInflater.inflate(R.layout.item_help_parent, parentViewGroup, false);
        return new HelpParentViewHolder(view);
    }

    @NonNull
    @Override
    public HelpChildViewHolder onCreateChildViewHolder(@NonNull final ViewGroup childViewGroup) {
        View view = mLayoutInflater.inflate(R.layout.item_help_child, childViewGroup, false);
        return new HelpChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(
            @NonNull final HelpParentViewHolder parentViewHolder,
            final int position,
            @NonNull final ParentListItem parentListItem) {
        Help help = (Help) parentListItem;
        parentViewHolder.bind(help);
    }

    @Override
    public void onBindChildViewHolder(
            @NonNull final HelpChildViewHolder childViewHolder,
            final int position,
            @NonNull final Object childListItem) {
        Help help = (Help) childListItem;
        childViewHolder.bind(help);
    }
}
