/*
 * Row holder for a help question: bind writes the title, setExpanded swaps the arrow drawable
 * between up and down, and onExpansionToggled spins the arrow half a turn.
 */
package com.selvanor.app.ui.settings;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.selvanor.app.R;
import com.selvanor.app.model.Help;

public class HelpParentViewHolder extends ParentViewHolder {
    private static final float INITIAL_POSITION = 0.0f;
    /**
     * Degrees; the toggle animation starts at plus or minus this value and always ends at
     * INITIAL_POSITION.
     */
    private static final float ROTATED_POSITION = 180f;
    private TextView tvTitle;
    private ImageView ivExpand;

    public HelpParentViewHolder(final View itemView) {
        super(itemView);
        tvTitle = ( TextView ) itemView.findViewById(R.id.tv_help_title);
        ivExpand = ( ImageView ) itemView.findViewById(R.id.iv_expand);
    }

    public void bind(final Help help) {
        tvTitle.setText(help.getTitle());
    }

    @Override
    public void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            ivExpand.setImageResource(R.drawable.icon_arrow_up);
        } else {
            ivExpand.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    @Override
    public void onExpansionToggled(final boolean expanded) {
        // Expanding rotates from 180 to 0 and collapsing from -180 to 0, so the arrow turns in
        // opposite directions; both pivots are 0.5 of the view's own size, its centre.
        super.onExpansionToggled(expanded);

        RotateAnimation rotateAnimation;
        if (expanded) {
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                                                  INITIAL_POSITION,
                                                  RotateAnimation.RELATIVE_TO_SELF,
                                                  0.5f,
                                                  RotateAnimation.RELATIVE_TO_SELF,
                                                  0.5f);
        } else {
            rotateAnimation = new RotateAnimation(-1.0f * ROTATED_POSITION,
                                                  INITIAL_POSITION,
                                                  RotateAnimation.RELATIVE_TO_SELF,
                                                  0.5f,
                                                  RotateAnimation.RELATIVE_TO_SELF,
                                                  0.5f);
        }

        rotateAnimation.setDuration(200);
        // The animation lasts 200 ms, and fillAfter keeps the final frame, at 0 degrees, applied
        // after it ends instead of snapping back.
        rotateAnimation.setFillAfter(true);
        ivExpand.startAnimation(rotateAnimation);
    }
}
