/*
 * Feeds a RecyclerView with a user's videos, optionally preceded by one profile header row when a
 * User is set. getItemViewType, getItemCount and onBindViewHolder all branch on whether user is
 * null: with a user, adapter position 0 is the header and each later position is shifted down by
 * one to index the video list. Binding the header loads the profile pictures through Picasso,
 * fills the name, biography and counters, and wires the follow button. Binding a video row fills
 * the cover, counts, contest name, time left and a random gradient overlay, then wires its click
 * and share handlers. Clicks go to the OnItemClickListener, which must be supplied through
 * setListener before a row is tapped, because the handlers call it directly.
 */
package com.selvanor.app.ui.account;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.ui.util.TimeUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = UserVideosAdapter.class.getSimpleName();
    /**
     * Wrapped around the formatted username in the header name line, directly after the full name.
     */
    private static final String OPEN_BRACKET = "(";
    private static final String CLOSED_BRACKET = ")";
    /**
     * Backing list for video rows. Constructors and setVideos store the caller's list reference as
     * is, so later changes to that list show up here.
     */
    private List<Video> userVideos = new ArrayList<>();
    private OnItemClickListener listener;
    private String currentVideoPath;
    /**
     * Chooses which of eight gradient overlays each video row gets, anew on every bind.
     */
    private Random random = new Random();
    private User user;
    /**
     * Only stored and returned by this class; nothing in the adapter reads it.
     */
    private String mCurrentUserVideoId;
    /**
     * Passed to PopularVideosActivity as its title when a video row's first click handler fires;
     * empty unless a constructor or setter provides one.
     */
    private String mVideoActivityTitle = "";
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Static, so it is shared by every adapter instance and holds whichever header holder was
     * bound most recently.
     */
    public static UserProfileViewHolder sUserProfileViewHolder = null;

    public UserVideosAdapter() {
        userVideos = new ArrayList<>();
    }

    /**
     * A non-null user enables the header row, so the item count becomes userVideos.size() + 1.
     */
    public UserVideosAdapter(User user,List<Video> userVideos){
        this.user = user;
        this.userVideos = userVideos;
    }

    public String getmCurrentUserVideoId() {
        return mCurrentUserVideoId;
    }

    public void setmCurrentUserVideoId(String mCurrentUserVideoId) {
        this.mCurrentUserVideoId = mCurrentUserVideoId;
    }

    /**
     * No user is set here, so there is no header until setUser is called.
     */
    public UserVideosAdapter(String activityTitle) {
        userVideos = new ArrayList<>();
        mVideoActivityTitle = activityTitle;
    }

    public void setmVideoActivityTitle(String mVideoActivityTitle) {
        this.mVideoActivityTitle = mVideoActivityTitle;
    }

    /**
     * Without a user, every adapter position maps straight to the same index in videos.
     */
    public UserVideosAdapter(List<Video> videos) {
        userVideos = videos;
    }

    public User getUser() {
        return user;
    }

    /**
     * Setting or clearing the user adds or removes the header row and shifts every video position
     * by one. The adapter does not notify the RecyclerView itself, so the caller has to.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Create a new view.

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile, parent, false);
            holder = new UserProfileViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_video, parent, false);
            holder = new VideoViewHolder(itemView);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a user set, position 0 gives TYPE_HEADER and positions 1, 2, … give
        // TYPE_ITEM. With no user, even position 0 is TYPE_ITEM.
        return position == 0 && user != null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header branch. It relies on user being non-null, which getItemViewType guarantees
        // whenever a UserProfileViewHolder is bound.
        if (holder instanceof UserProfileViewHolder) {
            final List<String> pictures = user.getProfilePictures();
            // The application instance supplies the context for both Picasso and the string lookup
            // below.
            final Context context = FamousApp.getInstance();
            final UserProfileViewHolder userProfileViewHolder = (UserProfileViewHolder) holder;
            // Exactly five profile pictures are expected; otherwise only a placeholder is shown
            if (pictures != null && pictures.size() == 5) {
                // The other four pictures are requested only after the first has loaded. If the
                // first fails, onError puts the placeholder into all five circles.
                Picasso.with(context).
                        load(pictures.get(0)).
                        resize(200, 200).
                        centerCrop().
                        into(userProfileViewHolder.mCivProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                                Picasso.with(context).
                                        load(pictures.get(1)).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile2);

                                Picasso.with(context).
                                        load(pictures.get(2)).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile3);

                                Picasso.with(context).
                                        load(pictures.get(3)).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile4);

                                Picasso.with(context).
                                        load(pictures.get(4)).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile5);
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context).
                                        load(R.drawable.user_placeholder).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile);

                                Picasso.with(context).
                                        load(R.drawable.user_placeholder).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile2);

                                Picasso.with(context).
                                        load(R.drawable.user_placeholder).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile3);

                                Picasso.with(context).
                                        load(R.drawable.user_placeholder).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile4);

                                Picasso.with(context).
                                        load(R.drawable.user_placeholder).
                                        resize(200, 200).
                                        centerCrop().
                                        into(userProfileViewHolder.mCivProfile5);
                            }
                        });
            } else {
                // Only the first circle gets the placeholder here. The other four are left
                // unchanged.
                Picasso.with(context).
                        load(R.drawable.user_placeholder).
                        resize(200, 200).
                        centerCrop().
                        into(userProfileViewHolder.mCivProfile);
            }
            // Builds "FullName(" + the user_name_format string with the username + ")", with
            // nothing between the full name and the bracket.
            userProfileViewHolder.mTvUserName.setText(new StringBuilder().append(user.getFullName()).
                            append(OPEN_BRACKET).
                            append(context.getString(R.string.user_name_format, user.getUsername())).
                            append(CLOSED_BRACKET).
                            toString()
            );
            userProfileViewHolder.mTvBiography.setText(user.getBiography());
            // Counters are shown as plain integers; for example, a like count of 1200 displays as
            // "1200".
            userProfileViewHolder.mTvTotalLikes.setText(Integer.toString(user.getLikeCount()));
            userProfileViewHolder.mTvTotalVideo.setText(Integer.toString(user.getVideoCount()));
            userProfileViewHolder.mTvTotalFans.setText(Integer.toString(user.getFansCount()));
            // The follow button image reflects the user's current isFollowing flag each time the
            // header is bound.
            if (user.isFollowing()){
                userProfileViewHolder.mIvFollowingUser.setImageResource(R.drawable.btn_following);
            } else {
                userProfileViewHolder.mIvFollowingUser.setImageResource(R.drawable.btn_fans);
            }
            // Publishes the bound header holder so code outside the adapter can reach it.
            sUserProfileViewHolder = userProfileViewHolder;
            initUserProfileListeners(userProfileViewHolder,position);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Translates the adapter position to a list index. Example: with a user and three
            // videos, positions 1, 2 and 3 map to indexes 0, 1 and 2.
            int videoPosition = position;
            if (user != null) {
                videoPosition = position - 1;
            }
            Video video = userVideos.get(videoPosition);
            Contest contest = video.getContest();
            // The listener set here is replaced by the one that initListeners installs on the same
            // itemView at the end of this branch.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter position, which includes the header offset, rather than
                    // videoPosition.
                    PopularVideosActivity.startInstance(FamousApp.getInstance().getApplicationContext(), userVideos, mVideoActivityTitle, position);
                }
            });
            Picasso.with(FamousApp.getInstance()).load(video.getCover()).into(videoViewHolder.imageView);
            videoViewHolder.likesView.setTextColor(ContextCompat.getColor(FamousApp.getInstance(), R.color.colorWhite));
            videoViewHolder.likesView.setText(String.valueOf(video.getLike_count()));
            videoViewHolder.commentsView.setTextColor(ContextCompat.getColor(FamousApp.getInstance(), R.color.colorWhite));
            videoViewHolder.commentsView.setText(String.valueOf(video.getComment_count()));
            // The rank badge is made visible for positions of 9 or more. For example, a position
            // of 12 sets the text to "12".
            if (video.getVideoPosition() >= 9) {
                videoViewHolder.tvRank.setText(String.valueOf(video.getVideoPosition()));
                videoViewHolder.rlRank.setVisibility(View.VISIBLE);
            }

            videoViewHolder.nameView.setTextColor(ContextCompat.getColor(FamousApp.getInstance(), R.color.colorWhite));
            videoViewHolder.nameView.setText(contest.getName());
            // Fills contests_time_left with the number of days that TimeUtil derives from the
            // contest end date.
            videoViewHolder.remainingTimeView.setText(FamousApp.getInstance().getString
                    (R.string.contests_time_left, TimeUtil.fromMillisToDays(contest.getEndDate())));
            // Pick one of the gradient_overlay0..7 drawables at random
            String overlayName = "gradient_overlay" + random.nextInt(8);
            // Resolves gradient_overlay0 through gradient_overlay7 to a drawable id by name.
            // Android returns 0 when no resource has that name.
            int overlayResId = FamousApp.getInstance().getApplicationContext().getResources().getIdentifier(overlayName, "drawable",
                    FamousApp.getInstance().getApplicationContext().getPackageName());
            // Writes the chosen id back into the Contest, so the model carries the colour shown
            // for this bind. A rebind picks a new one.
            contest.setColorResId(overlayResId);

            videoViewHolder.overlayView.setBackgroundResource(overlayResId);
            // Hands over videoPosition, not the adapter position, so the handlers can index
            // userVideos directly.
            initListeners(videoViewHolder, videoPosition);

        }
    }

    @Override
    public int getItemCount() {
        // Example: a user and four videos give five items, one header plus four rows. With no
        // user, the count is four.
        return user != null ? userVideos.size() + 1 : userVideos.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps, share taps and follow taps. The adapter only forwards the events.
     */
    public interface OnItemClickListener {
        /**
         * Receives the full video list and the index of the tapped video within it, not the
         * adapter position.
         */
        void onItemClickListener(List<Video> videos, int position);

        void onSharedPressed(Video video);

        /**
         * Receives the header holder so the implementer can update its views once the follow
         * request completes.
         */
        void onFollowingPressed(String userId, UserProfileViewHolder userProfileViewHolder);
    }

    /**
     * Holds the header's five profile circles, the text fields and the follow button, all looked
     * up once when the holder is created.
     */
    public static class UserProfileViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvUserName, mTvBiography, mTvTotalLikes, mTvTotalVideo;
        protected static ImageView mIvFollowingUser;
        protected TextView mTvTotalFans;
        protected CircleImageView mCivProfile, mCivProfile2, mCivProfile3, mCivProfile4, mCivProfile5;

        public UserProfileViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            mCivProfile = (CircleImageView) itemView.findViewById(R.id.civ_profile_1);
            mCivProfile2 = (CircleImageView) itemView.findViewById(R.id.civ_profile_2);
            mCivProfile3 = (CircleImageView) itemView.findViewById(R.id.civ_profile_3);
            mCivProfile4 = (CircleImageView) itemView.findViewById(R.id.civ_profile_4);
            mCivProfile5 = (CircleImageView) itemView.findViewById(R.id.civ_profile_5);
            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user);
            mTvBiography = (TextView) itemView.findViewById(R.id.tv_user_detail);
            mTvTotalLikes = (TextView) itemView.findViewById(R.id.tv_like);
            mTvTotalVideo = (TextView) itemView.findViewById(R.id.tv_video);
            mTvTotalFans = (TextView) itemView.findViewById(R.id.tv_fan);
            mIvFollowingUser = (ImageView) itemView.findViewById(R.id.iv_following_user);
        }

    }

    /**
     * Holds one video row's views, looked up once when the holder is created and reused on every
     * bind.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        protected ImageView mShareVideo;
        private ViewGroup root;
        private TextView remainingTimeView;
        private TextView likesView;
        private TextView commentsView;
        private TextView nameView;
        private TextView tvRank;
        private RelativeLayout rlRank;
        private View overlayView;
        private ImageView imageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            mShareVideo = (ImageView) itemView.findViewById(R.id.iv_share_user_video);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            nameView = (TextView) itemView.findViewById(R.id.user_video_name);
            commentsView = (TextView) itemView.findViewById(R.id.tv_user_video_total_comments);
            likesView = (TextView) itemView.findViewById(R.id.tv_user_video_total_likes);
            tvRank = (TextView) itemView.findViewById(R.id.tv_user_video_rank);
            rlRank = (RelativeLayout) itemView.findViewById(R.id.rl_user_video_rank);
            remainingTimeView = (TextView) itemView.findViewById(R.id.user_remaining_time);
            overlayView = itemView.findViewById(R.id.user_video_overlay);
            imageView = (ImageView) itemView.findViewById(R.id.user_video_image);
        }
    }

    /**
     * Installs one click handler on the follow button. The handler switches on the clicked view's
     * id, so only iv_following_user does anything.
     */
    private void initUserProfileListeners(final UserProfileViewHolder userProfileViewHolder, int position){
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_following_user:
                        // Shows the fan count plus one and the following image right away, without
                        // changing the User object. Example: 41 fans display as 42.
                        userProfileViewHolder.mTvTotalFans.setText(Integer.toString(user.getFansCount() + 1));
                        userProfileViewHolder.mIvFollowingUser.setImageResource(R.drawable.btn_following);
                        // The server-side follow is left to the listener, which gets the user id
                        // and the holder so it can correct the display afterwards.
                        listener.onFollowingPressed(user.get_id(), userProfileViewHolder);
                        break;
                    default:
                        break;
                }
            }
        };
        userProfileViewHolder.mIvFollowingUser.setOnClickListener(buttonListener);

    }

    /**
     * position is an index into userVideos, already adjusted for the header by the caller.
     */
    private void initListeners(VideoViewHolder videoViewHolder, final int position) {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.root:
                        // Hands over the whole list and the index, so the receiver can open the
                        // tapped video in context.
                        listener.onItemClickListener(userVideos, position);
                        break;
                    case R.id.iv_share_user_video:
                        // Looks up the video when the tap happens, so it reads whatever list
                        // userVideos holds at that moment.
                        listener.onSharedPressed(userVideos.get(position));
                        break;
                    default:
                        break;
                }
            }
        };

        // The same handler serves both the share icon and the row. The view id decides which
        // callback runs.
        videoViewHolder.mShareVideo.setOnClickListener(buttonListener);
        // Replaces the itemView listener set earlier in onBindViewHolder. The root case runs only
        // if the clicked view's id is R.id.root.
        videoViewHolder.itemView.setOnClickListener(buttonListener);
    }

    /**
     * Swaps in the caller's list without notifying the RecyclerView. Item indexes stay offset by
     * one while a user is set.
     */
    public void setVideos(ArrayList<Video> videos) {
        userVideos = videos;
    }

    /**
     * Returns the live backing list, so changes the caller makes to it affect what the adapter
     * binds.
     */
    public List<Video> getVideos() {
        return userVideos;
    }
}
