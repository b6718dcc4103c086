/*
 * Single-choice list adapter: each row shows a language name, and the row whose position equals
 * mSelectPosition is marked selected with a check icon. A tap rebinds the old and the new row so
 * that only one mark is visible.
 */
package com.selvanor.app.ui.settings;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanor.app.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private List<String> mLanguageList;
    /**
     * Index of the checked row; as an int field it starts at 0, so the first item is checked until
     * another is tapped.
     */
    private int mSelectPosition;

    public LanguageAdapter(final List<String> languageList) {
        mLanguageList = languageList;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        final LanguageViewHolder languageViewHolder = new LanguageViewHolder(view);
        // Example: with row 0 checked, tapping row 3 calls notifyItemChanged(0), which rebinds row
        // 0 without the check, then sets mSelectPosition to 3 and rebinds row 3 with it. The
        // holder's adapter position is read at tap time, so a recycled view reports the row it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                if (mSelectPosition >= 0) {
                    notifyItemChanged(mSelectPosition);
                }
                mSelectPosition = languageViewHolder.getAdapterPosition();
                notifyItemChanged(mSelectPosition);
            }
        });
        return languageViewHolder;
    }

    @Override
    public void onBindViewHolder(
            @NonNull final LanguageViewHolder holder,
            final int position) {
        holder.tvLanguage.setText(mLanguageList.get(position));
        // The selected state is set on every bind, not only after taps, because a recycled holder
        // keeps the state of the row it showed before; resource 0 clears the icon.
        holder.rlLanguage.setSelected(position == mSelectPosition);
        if(holder.rlLanguage.isSelected()){
            holder.ivSelectedLanguage.setImageResource(R.drawable.ic_done_pressed);
        }
        else{
            holder.ivSelectedLanguage.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mLanguageList == null ? 0 : mLanguageList.size();
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlLanguage;
        TextView       tvLanguage;
        ImageView      ivSelectedLanguage;

        public LanguageViewHolder(@NonNull final View itemView) {
            super(itemView);
            rlLanguage = ( RelativeLayout ) itemView.findViewById(R.id.rl_language);
            tvLanguage = ( TextView ) itemView.findViewById(R.id.tv_language);
            ivSelectedLanguage = ( ImageView ) itemView.findViewById(R.id.iv_select_language);
        }
    }
}
