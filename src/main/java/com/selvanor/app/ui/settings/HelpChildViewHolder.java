/*
 * Holds the description text view of an expanded help entry and shows a Help's description in it.
 */
package com.selvanor.app.ui.settings;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.selvanor.app.R;
import com.selvanor.app.model.Help;

public class HelpChildViewHolder extends ChildViewHolder {
    private TextView tvDescription;

    public HelpChildViewHolder(final View itemView) {
        super(itemView);
        // The view is looked up once here and reused on every rebind of this holder.
        tvDescription = (TextView) itemView.findViewById(R.id.tv_help_description);
    }

    public void bind(final Help help){
        tvDescription.setText(help.getDescription());
    }
}
