/*
 * Binds a list of Contest objects to sidebar rows, each showing a cover image loaded with Picasso,
 * a name, and either the days left or a closed icon. The owning screen builds it with a context
 * and an overlay resource id, then supplies the click listener and the id of the contest currently
 * open. getContests exposes the backing list so the caller can clear it or append to it in place
 * before calling notifyDataSetChanged. onBindViewHolder compares each row's id with the stored
 * current id to choose between the highlight overlay and a dimming black one.
 */
package com.selvanor.app.ui.contest.sidebar_menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.util.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContestsSidebarAdapter extends RecyclerView.Adapter<ContestsSidebarAdapter.ContestViewHolder> {

    /**
     * Backing list read by getItemCount and onBindViewHolder; callers mutate it in place through
     * getContests, so changes appear only after a notify call.
     */
    private List<Contest> contests;
    private OnItemClickListener listener;
    /**
     * Id of the row to highlight; while it is null the equals check is skipped and every row takes
     * the dimmed branch.
     */
    private String mCurrentContestId;
    private Random random;
    /**
     * Resource id used as the overlay background of the highlighted row only.
     */
    private int overlay;

    private Context mContext;

    public String getmCurrentContestId() {
        return mCurrentContestId;
    }

    public void setmCurrentContestId(String mCurrentContestId) {
        this.mCurrentContestId = mCurrentContestId;
    }

    /**
     * Starts with an empty mutable list so getItemCount is 0 until rows are added; the context
     * serves string and resource lookups during binding.
     */
    public ContestsSidebarAdapter(Context context,int overlay) {
        this.overlay=overlay;
        this.mContext = context;
        contests = new ArrayList<>();
    }

    public ContestsSidebarAdapter(List<Contest> contests) {
        this.contests = contests;
    }

    @Override
    public ContestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_contest_sidebar, parent, false);
        return new ContestViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContestViewHolder holder, int position) {
        // Declared final so the click handler reports the contest bound to this row at bind time.
        final Contest contest = contests.get(position);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                listener.onItemClickListener(contest);
            }
        });
        Picasso.with(FamousApp.getInstance()).load(contest.getCoverUrl()).into(holder.imageView);
        holder.nameView.setTextColor(ContextCompat.getColor(FamousApp.getInstance(), R.color.colorWhite));
        holder.nameView.setText(contest.getName());
        holder.remainingTimeView.setText(mContext.getString(R.string.contests_time_left, TimeUtil.fromMillisToDays(contest.getEndDate())));

        if (mCurrentContestId != null && mCurrentContestId.equals(contest.getId())) {
            // The selected contest keeps its texts above the highlight overlay
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setBackgroundResource(overlay);
            holder.nameView.bringToFront();
            holder.mIvTimeLeftIcon.bringToFront();
            holder.remainingTimeView.bringToFront();

        } else {
            // Other contests are dimmed by a dark overlay drawn on top
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setBackgroundResource(R.color.colorBlack);

            // The drawable name is built from the color id, for example 3 gives gradient_overlay3,
            // and looked up in the app's own package.
            if (contest.getColorResId() <= 9) {
                String overlayName = "gradient_overlay" + contest.getColorResId();
             mContext.getResources().getIdentifier(overlayName, "drawable", mContext.getPackageName());
            }
            // At alpha 0.8 the black layer lets a fifth of the cover show through.
            holder.overlayView.setAlpha(0.8f);

            // Raising the overlay puts it above the texts, which a recycled row may have raised
            // while it was the highlighted contest.
            holder.overlayView.bringToFront();
        }
        // An end date at or before now counts as closed: the time text is emptied, the clock icon
        // is hidden but keeps its space, and the closed icon appears. Each branch sets both icons,
        // so a recycled row never keeps the other state's icons.
        if (contest.getEndDate()<=System.currentTimeMillis()){
            holder.remainingTimeView.setText("");
            holder.mIvTimeLeftIcon.setVisibility(View.INVISIBLE);
            holder.mIvContestClosed.setVisibility(View.VISIBLE);
        } else {
            holder.mIvContestClosed.setVisibility(View.GONE);
            holder.mIvTimeLeftIcon.setVisibility(View.VISIBLE);
            holder.remainingTimeView.setText(mContext.getString(R.string.contests_time_left, TimeUtil.fromMillisToDays(contest.getEndDate())));
        }
    }

    @Override
    public int getItemCount() {
        return contests.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setContests(List<Contest> contests) {
        this.contests = contests;
    }

    public List<Contest> getContests() {
        return contests;
    }

    /**
     * Receives the Contest of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClickListener(Contest contest);
    }

    public static class ContestViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup root;
        private TextView nameView;
        private TextView remainingTimeView;
        private View overlayView;
        private ImageView imageView;
        private ImageView mIvTimeLeftIcon;
        private ImageView mIvContestClosed;

        public ContestViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        /**
         * The views are looked up once per holder from the item_contest_sidebar layout inflated in
         * onCreateViewHolder, so binding does no lookups.
         */
        private void initViews(View view) {
            root = (ViewGroup) view.findViewById(R.id.root);
            nameView = (TextView) view.findViewById(R.id.contest_name);
            remainingTimeView = (TextView) view.findViewById(R.id.remaining_time);
            overlayView = view.findViewById(R.id.contest_overlay);
            imageView = (ImageView) view.findViewById(R.id.contest_image);
            mIvTimeLeftIcon = (ImageView) view.findViewById(R.id.iv_time_left);
            mIvContestClosed = (ImageView) view.findViewById(R.id.iv_contest_closed);
        }
    }
}
