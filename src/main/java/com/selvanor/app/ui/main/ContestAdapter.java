/*
 * Binds contests to cards in a FocusResizeAdapter list, and each card shows a cover, an overlay
 * tint, the contest name and one state: closed, coming soon, or time left. For contests the user
 * takes part in, it also shows the user's avatar and name, and for a positive rank it shows a rank
 * badge. Four resize callbacks fade the avatar, username and rank in or out as a card grows or
 * shrinks, stepping alpha by offset divided by 100 and clamping to the range 0 to 1. Taps are
 * forwarded to the OnItemClickListener set through setListener, and ContestViewHolder looks its
 * views up once per holder.
 */
package com.selvanor.app.ui.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.util.TimeUtil;
import com.selvanor.app.ui.util.TopCropImageView;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.ui.util.focusresizeadapter.FocusResizeAdapter;
import com.selvanor.app.util.FamousPrefsManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContestAdapter extends FocusResizeAdapter<ContestAdapter.ContestViewHolder> {
    public static final String TAG = ContestAdapter.class.getSimpleName();
    /**
     * Full opacity, the value the subtitle views reach when fully faded in; the next constant is
     * full transparency.
     */
    public static final float ALPHA_SUBTITLE = 1f;
    public static final float ALPHA_SUBTITLE_HIDE = 0f;
    /**
     * Divisor that turns a pixel offset into an alpha step, so an offset of 100 moves alpha by a
     * full 1.0.
     */
    public static final float OFFSET_TEXT_ALPHA = 100;

    /**
     * Held by reference and not copied, so getFooterItemCount and binding always read the caller's
     * current list.
     */
    private List<Contest> contests;
    private Context mContext;
    private OnItemClickListener listener;

    public ContestAdapter(Context context, List<Contest> contests, int customItemHeight) {
        super(context, customItemHeight);
        this.mContext = context;
        this.contests = contests;
    }

    /**
     * Every contest is counted as a footer item of the base adapter, so the position passed to
     * onBindFooterViewHolder is the index into contests.
     */
    @Override
    public int getFooterItemCount() {
        return contests.size();
    }

    @Override
    public ContestViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest, parent, false);
        return new ContestViewHolder(itemView);
    }

    @Override
    public void onBindFooterViewHolder(ContestViewHolder holder, final int position) {
        final Contest contest = contests.get(position);

        Picasso.with(FamousApp.getInstance()).load(contest.getCoverUrl()).resize(400, 400).centerInside().into(holder.imageView);

        holder.overlayView.setBackgroundResource(contest.getOverlayColor());

        // The listener field is read at tap time, so setListener may be called after binding, but
        // it must be set before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(contest);
            }
        });

        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserImageTabListener();
            }
        });
        Picasso.with(FamousApp.getInstance()).load(contest.getCoverUrl()).into(holder.imageView);
        if (contest.isUserParticipating()) {
            holder.ivUser.setVisibility(View.VISIBLE);
            holder.tvUsername.setVisibility(View.VISIBLE);
            // The name comes from the currently stored user, not from the contest, because this
            // block shows only for the user's own participation.
            holder.tvUsername.setText(mContext.getString(R.string.user_name_format, FamousPrefsManager.getCurrentUser().getUsername()));
            // Uses the first stored profile picture when there is one; otherwise it turns off
            // corner rounding and the oval shape and loads a square default avatar.
            if (FamousPrefsManager.getUserProfilePics() != null && FamousPrefsManager.getUserProfilePics().size() > 0) {
                ViewUtil.loadUserProfilePicture(mContext, FamousPrefsManager.getUserProfilePics().get(0), holder.ivUser);
            } else {
                holder.ivUser.setCornerRadius(0);
                holder.ivUser.setOval(false);
                Picasso.with(FamousApp.getInstance()).load(R.drawable.ic_avatar_1).resize(200, 200).centerCrop().into(holder.ivUser);
            }
        } else {
            holder.ivUser.setVisibility(View.GONE);
            holder.tvUsername.setVisibility(View.GONE);
        }

        // isUserInTop10 returns a rank. Ranks 1 to 9 map to badge drawables. A rank of 10 or more
        // matches no case, so rankImageId stays 0 and nothing is loaded.
        if (contest.isUserInTop10() > 0) {
            holder.ivRank.setVisibility(View.VISIBLE);
            int rankImageId = 0;
            switch (contest.isUserInTop10()) {
                case 1:
                    rankImageId = R.drawable.ranking_1;
                    break;

                case 2:
                    rankImageId = R.drawable.ranking_2;
                    break;

                case 3:
                    rankImageId = R.drawable.ranking_3;
                    break;

                case 4:
                    rankImageId = R.drawable.ranking_4;
                    break;

                case 5:
                    rankImageId = R.drawable.ranking_5;
                    break;

                case 6:
                    rankImageId = R.drawable.ranking_6;
                    break;

                case 7:
                    rankImageId = R.drawable.ranking_7;
                    break;

                case 8:
                    rankImageId = R.drawable.ranking_8;
                    break;

                case 9:
                    rankImageId = R.drawable.ranking_9;
                    break;
            }
            // Skips the load for ranks of 10 or more, where no drawable was chosen.
            if (rankImageId > 0) {
                Picasso.with(FamousApp.getInstance()).load(rankImageId).resize(200, 200).centerCrop().into(holder.ivRank);
            }
        } else {
            holder.ivRank.setVisibility(View.GONE);
        }
        // The colour and name are set on each bind, because holders are reused between contests.
        holder.nameView.setTextColor(ContextCompat.getColor(FamousApp.getInstance(), R.color.colorWhite));
        holder.nameView.setText(contest.getName());
        // The end date is checked before the start date, so a contest that has already ended shows
        // as closed whatever its start. For example, with now between start and end, both tests
        // fail and the time-left branch runs.
        if (contest.getEndDate() <= System.currentTimeMillis()) {
            holder.remainingTimeView.setText("");
            holder.mIvTimeLeftIcon.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the icons' layout space, while the running case below uses GONE for
            // the two badges.
            holder.mIvComingSoon.setVisibility(View.INVISIBLE);
            holder.mIvContestClosed.setVisibility(View.VISIBLE);
        } else if (contest.getStartDate() >= System.currentTimeMillis()) {
            holder.remainingTimeView.setText("");
            holder.mIvContestClosed.setVisibility(View.INVISIBLE);
            holder.mIvTimeLeftIcon.setVisibility(View.INVISIBLE);
            holder.mIvComingSoon.setVisibility(View.VISIBLE);
        } else {
            holder.mIvContestClosed.setVisibility(View.GONE);
            holder.mIvComingSoon.setVisibility(View.GONE);
            holder.mIvTimeLeftIcon.setVisibility(View.VISIBLE);
            // The days left are computed from the end timestamp by TimeUtil and inserted into the
            // formatted string.
            holder.remainingTimeView.setText(mContext.getString(R.string.contests_time_left, TimeUtil.fromMillisToDays(contest.getEndDate())));
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemBigResize(RecyclerView.ViewHolder viewHolder, int position, int offset) {
        ContestViewHolder holder = (ContestViewHolder) viewHolder;
        float offsetAlpha = offset / OFFSET_TEXT_ALPHA;
        // The username is checked under the avatar's visibility, because binding shows and hides
        // the two together.
        if (holder.ivUser.getVisibility() != View.GONE) {
            if (holder.ivUser.getAlpha() + offsetAlpha >= 1) {
                holder.ivUser.setAlpha(ALPHA_SUBTITLE);
            } else {
                holder.ivUser.setAlpha(holder.ivUser.getAlpha() + offsetAlpha);
            }
            if (holder.tvUsername.getAlpha() + offsetAlpha >= 1) {
                holder.tvUsername.setAlpha(ALPHA_SUBTITLE);
            } else {
                holder.tvUsername.setAlpha(holder.tvUsername.getAlpha() + offsetAlpha);
            }
        }

        if (holder.ivRank.getVisibility() != View.GONE) {
            if (holder.ivRank.getAlpha() + offsetAlpha >= 1) {
                holder.ivRank.setAlpha(ALPHA_SUBTITLE);
            } else {
                holder.ivRank.setAlpha(holder.ivRank.getAlpha() + offsetAlpha);
            }
        }


    }

    @Override
    public void onItemBigResizeScrolled(RecyclerView.ViewHolder viewHolder, int position, int offset) {
        ContestViewHolder holder = (ContestViewHolder) viewHolder;
        if (holder.ivUser.getVisibility() != View.GONE) {
            holder.ivUser.setAlpha(ALPHA_SUBTITLE);
            holder.tvUsername.setAlpha(ALPHA_SUBTITLE);
        }
        if (holder.ivRank.getVisibility() != View.GONE) {
            holder.ivRank.setAlpha(ALPHA_SUBTITLE);
        }
    }

    @Override
    public void onItemSmallResizeScrolled(RecyclerView.ViewHolder viewHolder, int position, int offset) {
        ContestViewHolder holder = (ContestViewHolder) viewHolder;
        holder.ivUser.setAlpha(ALPHA_SUBTITLE_HIDE);
        holder.tvUsername.setAlpha(ALPHA_SUBTITLE_HIDE);
        holder.ivRank.setAlpha(ALPHA_SUBTITLE_HIDE);
    }

    @Override
    public void onItemSmallResize(RecyclerView.ViewHolder viewHolder, int position, int offset) {
        ContestViewHolder holder = (ContestViewHolder) viewHolder;
        float offsetAlpha = offset / OFFSET_TEXT_ALPHA;
        if (holder.ivUser.getVisibility() != View.GONE) {
            if (holder.ivUser.getAlpha() - offsetAlpha < 0) {
                holder.ivUser.setAlpha(ALPHA_SUBTITLE_HIDE);
            } else {
                holder.ivUser.setAlpha(holder.ivUser.getAlpha() - offsetAlpha);
            }
            if (holder.tvUsername.getAlpha() - offsetAlpha < 0) {
                holder.tvUsername.setAlpha(ALPHA_SUBTITLE_HIDE);
            } else {
                holder.tvUsername.setAlpha(holder.tvUsername.getAlpha() - offsetAlpha);
            }
        }

        if (holder.ivRank.getVisibility() != View.GONE) {
            if (holder.ivRank.getAlpha() - offsetAlpha < 0) {
                holder.ivRank.setAlpha(ALPHA_SUBTITLE_HIDE);
            } else {
                holder.ivRank.setAlpha(holder.ivRank.getAlpha() - offsetAlpha);
            }
        }

    }


    @Override
    public void onItemInit(RecyclerView.ViewHolder viewHolder) {
        ContestViewHolder holder = (ContestViewHolder) viewHolder;
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_XXL));
        if (holder.ivUser.getVisibility() != View.GONE) {
            holder.ivUser.setAlpha(ALPHA_SUBTITLE);
            holder.tvUsername.setAlpha(ALPHA_SUBTITLE);
        }
        if (holder.ivRank.getVisibility() != View.GONE) {
            holder.ivRank.setAlpha(ALPHA_SUBTITLE);
        }
    }

    /**
     * Caches each card's child views once at creation, so binding and the resize callbacks avoid
     * repeated lookups.
     */
    public static class ContestViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private TopCropImageView imageView;
        private TextView nameView;
        private TextView remainingTimeView;
        private ImageView mIvTimeLeftIcon;
        private ImageView mIvContestClosed;
        private ImageView mIvComingSoon;
        private View overlayView;
        private ImageView ivRank;
        private RoundedImageView ivUser;
        private TextView tvUsername;

        public ContestViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            root = (ViewGroup) itemView.findViewById(R.id.root);
            nameView = (TextView) itemView.findViewById(R.id.contest_name);
            remainingTimeView = (TextView) itemView.findViewById(R.id.remaining_time);
            overlayView = itemView.findViewById(R.id.contest_overlay);
            ivRank = (ImageView) itemView.findViewById(R.id.iv_contest_place);
            ivUser = (RoundedImageView) itemView.findViewById(R.id.iv_contest_user);
            tvUsername = (TextView) itemView.findViewById(R.id.tv_contest_user);
            imageView = (TopCropImageView) itemView.findViewById(R.id.contest_image);
            mIvTimeLeftIcon = (ImageView) itemView.findViewById(R.id.iv_time_left);
            mIvContestClosed = (ImageView) itemView.findViewById(R.id.iv_contest_closed);
            mIvComingSoon = (ImageView) itemView.findViewById(R.id.iv_coming_soon);
        }


    }

    /**
     * One callback carries the tapped card's contest; the other fires on an avatar tap and carries
     * no data.
     */
    public interface OnItemClickListener {
        void onItemClickListener(Contest contest);

        void onUserImageTabListener();
    }

}
