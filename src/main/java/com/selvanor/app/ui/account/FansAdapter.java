/*
 * Binds a list of fans to rows that show a name, an avatar and a follow control; tapping the
 * avatar or the name opens that user's screen. The follow icon sends a follow or unfollow request
 * through followUser, whose success replaces the fan's entry and rebinds the row. mFansList is the
 * shared state for binding, counting and updates. The list given to the constructor or setter is
 * held by reference, and the setter does not notify, so callers must refresh the adapter after
 * swapping lists.
 */
package com.selvanor.app.ui.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.FollowUserResponse;
import com.selvanor.app.model.Fans;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FanViewHolder> {

    private Context mContext;
    /**
     * Starts empty so the one-argument constructor can bind and count before any list is set.
     */
    private List<Fans> mFansList = new ArrayList<>();

    public FansAdapter(Context context) {
        mContext = context;
    }

    public FansAdapter(Context context, List<Fans> fansList) {
        this.mContext = context;
        this.mFansList = fansList;
    }

    @Override
    public FanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans, parent, false);
        return new FanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FanViewHolder holder, final int position) {
        holder.fanName.setText(mFansList.get(position).getName());

        // Each row takes one of three states, checked in this order: a followed fan shows the
        // follow text and hides the icon; the current user's own row hides both; anyone else shows
        // the icon only. A followed entry for the current user therefore still shows the text.
        if (mFansList.get(position).isFollowing()) {
            setFollowView(holder);
        } else if (Objects.equals(mFansList.get(position).getUserId(), FamousPrefsManager.getCurrentUser().getUserId())) {
            holder.ivFollow.setVisibility(View.GONE);
            holder.tvFollow.setVisibility(View.GONE);
        } else {
            holder.tvFollow.setVisibility(View.GONE);
            holder.ivFollow.setVisibility(View.VISIBLE);
        }

        if (mFansList.get(position).getPictures() != null && !TextUtils.isEmpty(mFansList.get(position).getPictures().get(0))) {
            Picasso.with(mContext).load(mFansList.get(position).getPictures().get(0));
        }

        // The icon's action follows the same flag: a tap on a followed fan sends an unfollow
        // (false), and a tap on any other fan sends a follow (true).
        if (mFansList.get(position).isFollowing()) {
            setFollowView(holder);
            holder.ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(mFansList.get(position).getUserId(), false);
                }
            });
        } else {
            holder.ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the follow to Welmelio and Mixpanel as soon as the request is sent,
                    // before the server answers.
                    Fans fan = mFansList.get(position);
                    followUser(fan.getUserId(), true);
                    WelmelioUtil.addBecomeFanEvent(fan.getName());
                    MixpanelUtil.follow();
                }
            });
        }

        // Only a non-null list whose first entry is non-empty loads a remote picture, with a
        // placeholder during the load; otherwise the default avatar from ViewUtil is shown.
        if (mFansList.get(position).getPictures() != null && !TextUtils.isEmpty(mFansList.get(position).getPictures().get(0))) {
            Picasso.with(mContext).load(mFansList.get(position).getPictures().get(0))
                    .placeholder(R.drawable.ic_avatar_2)
                    .into(holder.ivProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Success sets the fixed radius, while error and the default-avatar
                            // branch set 0, so once loading ends a reused holder does not keep its
                            // previous row's rounding.
                            holder.ivProfile.setCornerRadius(2.1313618E9f);
                        }

                        @Override
                        public void onError() {
                            holder.ivProfile.setCornerRadius(0);
                        }
                    });
        } else {
            Picasso.with(mContext).load(ViewUtil.getUserAvatar()).into(holder.ivProfile);
            holder.ivProfile.setCornerRadius(0);
        }

        // The avatar and the name both open the same user screen for the row's fan id.
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.startInstance(mContext, mFansList.get(position).getUserId());
            }
        });

        holder.fanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.startInstance(mContext, mFansList.get(position).getUserId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null guard covers a null list passed to setmFansList.
        return mFansList == null ? 0 : mFansList.size();
    }

    /**
     * The follow flag chooses between a follow and an unfollow request. On success the fan's
     * entry takes the new flag and its row is bound again, wherever the holder has moved by then.
     * On failure, the server's message is shown in a dialog.
     */
    private void followUser(final String followedUserId, final boolean follow) {
        UserRemoteRepository userRemoteRepository = new UserRemoteRepository();
        userRemoteRepository.followUser(followedUserId, follow, new OnResponseCallback<FollowUserResponse>() {
            @Override
            public void onSuccess(FollowUserResponse followUserResponse) {
                // Scans the whole list, so every entry with that id is replaced. A new Fans object
                // carries the flag instead of the old one being changed.
                for (int i = 0; i < mFansList.size(); i++) {
                    Fans fan = mFansList.get(i);
                    if (Objects.equals(fan.getUserId(), followedUserId)) {
                        mFansList.set(i, new Fans(fan.getUserId(), follow, fan.getName(), fan.getPictures()));
                        notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Dialogs.simpleDialog(mContext, e.getMessage());
            }
        });
    }

    /**
     * Anchors the name to the left of the follow text so the two do not overlap, then swaps the
     * icon for the text.
     */
    private void setFollowView(final FanViewHolder holder) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.fanName.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_follow);
        holder.fanName.setLayoutParams(layoutParams);
        holder.tvFollow.setVisibility(View.VISIBLE);
        holder.ivFollow.setVisibility(View.GONE);
    }

    class FanViewHolder extends RecyclerView.ViewHolder {
        public TextView fanName;
        public TextView tvFollow;
        public ImageView ivFollow;
        /**
         * A RoundedImageView, so the bind code can change the corner radius depending on how the
         * load ends.
         */
        public RoundedImageView ivProfile;

        public FanViewHolder(View itemView) {
            super(itemView);
            fanName = (TextView) itemView.findViewById(R.id.tv_fan_name);
            tvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
            ivFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            ivProfile = (RoundedImageView) itemView.findViewById(R.id.circle_fan);
        }
    }

    public List<Fans> getmFansList() {
        return mFansList;
    }

    public void setmFansList(List<Fans> mFansList) {
        this.mFansList = mFansList;
    }
}
