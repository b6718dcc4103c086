/*
 * Binds a list of contest videos to item views that show a ranking badge, like and comment counts,
 * the owner's avatar and name, and an ExoMedia video player. Both binding and attaching to the
 * window run downloadVideo. When the fragment position is 1, it loops the video from a local file
 * if that file has data and is not being downloaded. Otherwise it streams the remote URI while
 * saving it into that file, and a static set of in-progress ids keeps one download per video
 * across all adapters. Presses on the like, abuse, comment and share buttons go to an
 * OnContestItemPressed callback the host must set first. Bound players are collected so the host
 * can free them with releaseVideoPlayersResources, because detaching only stops them.
 */
package com.selvanor.app.ui.contest;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.selvanor.app.R;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadStatus;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.FamousPrefsManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.TopViewHolder> {
    /**
     * Written by startLikeAnimation as two dp values, index 0 then index 1. It is static, so every
     * adapter instance shares the same array.
     */
    public static int[] likeButtonLocation = new int[2];
    private static final String TAG = TopAdapter.class.getSimpleName();
    private Context mContext;
    private List<Video> mVideoList;
    /**
     * Holds the player of each bind whose video URI is non-empty. releaseVideoPlayersResources
     * frees them, because players are set not to release themselves on detach.
     */
    private ArrayList<EMVideoView> videoPlayersList = new ArrayList<>();
    private ArrayList<TopViewHolder> viewHoldersList = new ArrayList<>();

    private OnContestItemPressed mOnContestItemPressed;

    /**
     * Index that likeVisibleVideo acts on. It is set by a like button press or by the setter, and
     * it starts at 0.
     */
    private int mCurrentPosition;
    /**
     * Only the value 1 lets downloadVideo set a source and play. Any other value stops the player.
     */
    private int mFragmentPosition;

    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
    private RelativeLayout rlLikeAnimation = null;

    /**
     * The holder most recently attached to the window or whose like button was pressed, whichever
     * happened last.
     */
    private TopViewHolder currentViewHolder;
    /**
     * Path of the storage file of the last video that downloadVideo configured. Since that runs on
     * both bind and attach, it follows the latest call, not necessarily the item on screen.
     */
    private String currentVideoPath;
    /**
     * Ids of the videos whose files are still being downloaded, by any adapter instance.
     */
    private static final Set<String> sDownloadingIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * When false, onBindViewHolder pauses the player right after downloadVideo has started it.
     */
    private boolean isVideoPlaying = false;

    /**
     * Leaves the list null, so getItemCount reports 0 items.
     */
    public TopAdapter(Context context) {
        mContext = context;
    }

    public TopAdapter(Context context, List<Video> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    public void setFragmentPosition(int pos) {
        mFragmentPosition = pos;
    }


    public void setmOnContestItemPressed(OnContestItemPressed onContestItemPressed) {
        mOnContestItemPressed = onContestItemPressed;
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public RelativeLayout getRlLikeAnimation() {
        return rlLikeAnimation;
    }

    public void setRlLikeAnimation(RelativeLayout rlLikeAnimation) {
        this.rlLikeAnimation = rlLikeAnimation;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    public void setVideoPlaying(boolean videoPlaying) {
        isVideoPlaying = videoPlaying;
    }

    @Override
    public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest_detail_video, parent, false);
        ViewUtil.adjustViewsToSysBars(view);
        return new TopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TopViewHolder holder, final int position) {

        String videoUri = mVideoList.get(position).getUri();

        // Runs on every bind, so an item that scrolls back into view and is bound again logs
        // another view of another user's video.
        if (!mVideoList.get(position).getUser().get_id().equals(FamousPrefsManager.getCurrentUser().getUserId()))
            appsFlyerUtil.viewedOtherUserVideo(mContext);


        // Each bind appends the holder, so a recycled holder is added again.
        viewHoldersList.add(holder);

        // Badges exist only for positions 1 to 9. Any other value, including 0 or 10 and above,
        // leaves ivRanking hidden, also on a recycled holder that showed a badge before.
        holder.ivRanking.setVisibility(View.GONE);
        if (mVideoList.get(position).getVideoPosition() < 10) {

            if (mVideoList.get(position).getVideoPosition() == 9) {
                holder.ivRanking.setImageResource(R.drawable.ranking_9);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 8) {
                holder.ivRanking.setImageResource(R.drawable.ranking_8);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 7) {
                holder.ivRanking.setImageResource(R.drawable.ranking_7);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 6) {
                holder.ivRanking.setImageResource(R.drawable.ranking_6);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 5) {
                holder.ivRanking.setImageResource(R.drawable.ranking_5);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 4) {
                holder.ivRanking.setImageResource(R.drawable.ranking_4);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 3) {
                holder.ivRanking.setImageResource(R.drawable.ranking_3);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 2) {
                holder.ivRanking.setImageResource(R.drawable.ranking_2);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (mVideoList.get(position).getVideoPosition() == 1) {
                holder.ivRanking.setImageResource(R.drawable.ranking_1);
                holder.ivRanking.setVisibility(View.VISIBLE);
            }
        }

        // With a URI the player is shown and kept for release. Without one, the cover image is
        // loaded into ivToday instead.
        if (!TextUtils.isEmpty(videoUri)) {
            holder.vvToday.setVisibility(View.VISIBLE);
            videoPlayersList.add(holder.vvToday);
        } else {
            holder.vvToday.setVisibility(View.GONE);
            Picasso.with(mContext).load(mVideoList.get(position).getCover()).into(holder.ivToday);
        }

        holder.tvLikes.setText(Integer.toString(mVideoList.get(position).getLike_count()));
        holder.tvComments.setText(Integer.toString(mVideoList.get(position).getComment_count()));

        if (mVideoList.get(position).isLiked()) {
            holder.ivButtonLike.setImageResource(R.drawable.ic_like_pressed);
        } else {
            holder.ivButtonLike.setImageResource(R.drawable.ic_like);
        }

        User user = mVideoList.get(position).getUser();

        if (user != null) {

            // A non-empty username loads the user's picture, and a failed load falls back to the
            // placeholder. An empty username goes straight to the placeholder.
            if (!TextUtils.isEmpty(user.getUsername())) {
                Picasso.with(mContext).load(user.getPicture()).into(holder.civUser, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        Picasso.with(mContext).load(R.drawable.user_placeholder).into(holder.civUser);
                    }
                });
            } else {

                Picasso.with(mContext).load(R.drawable.user_placeholder).into(holder.civUser);
            }

            holder.tvUserName.setText(user.getUsername());
        }


        // The click listener captures the position passed to this bind, not a position read at
        // click time.
        initListeners(holder, position);

        // downloadVideo also runs from onViewAttachedToWindow, so an item is configured twice. The
        // shared id set keeps the second call from starting a second download.
        final Video currentVideo = mVideoList.get(holder.getAdapterPosition());
        Log.d(TAG, "onViewAttachedToWindowTop: " + holder.tvUserName.getText().toString() + " - " + currentVideo.getUri());
        downloadVideo(currentVideo.getUri(), holder, currentVideo.get_id());

        // This pause applies only to the bind path. The start done again by onViewAttachedToWindow
        // is not paused.
        if (!isVideoPlaying) {
            holder.vvToday.pause();
        }

    }

    @Override
    public void onViewDetachedFromWindow(TopViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindowTop: " + holder.tvUserName.getText().toString());
        // Stops but does not release the player, since downloadVideo sets release-on-detach to
        // false.
        holder.vvToday.stopPlayback();
    }

    @Override
    public void onViewAttachedToWindow(TopViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        final Video currentVideo = mVideoList.get(holder.getAdapterPosition());
        Log.d(TAG, "onViewAttachedToWindowTop: " + holder.tvUserName.getText().toString() + " - " + currentVideo.getUri());

        // The player is reconfigured on every attach, so a holder that returns to the window
        // restarts its video when the fragment position is 1.
        downloadVideo(currentVideo.getUri(), holder, currentVideo.get_id());

        currentViewHolder = holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.d(TAG, "onDetachedFromRecyclerViewTop");
    }

    public TopViewHolder getCurrentViewHolder() {
        return currentViewHolder;
    }

    public String getCurrentVideoPath() {
        return currentVideoPath;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no holders.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    /**
     * Looks up all child views once per inflated item. Binding then fills them in.
     */
    protected class TopViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlLikeAnimation;

        private ImageView ivRanking;
        private ImageView ivToday;
        private EMVideoView vvToday;

        private TextView tvLikes;
        private TextView tvComments;

        private ImageView civUser;
        private TextView tvUserName;

        private ImageView ivButtonLike;
        private ImageView ivAbuse;
        private ImageView ivComment;
        private ImageView ivShare;

        public TopViewHolder(View itemView) {
            super(itemView);

            ivRanking = (ImageView) itemView.findViewById(R.id.tv_contest_ranking);

            ivToday = (ImageView) itemView.findViewById(R.id.iv_contest_today);
            vvToday = (EMVideoView) itemView.findViewById(R.id.vv_contest_today);

            tvLikes = (TextView) itemView.findViewById(R.id.tv_total_like);
            tvComments = (TextView) itemView.findViewById(R.id.tv_comments);

            civUser = (ImageView) itemView.findViewById(R.id.civ_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_name);

            ivButtonLike = (ImageView) itemView.findViewById(R.id.iv_like_button);
            ivAbuse = (ImageView) itemView.findViewById(R.id.iv_abuse);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_comments);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
        }

        public EMVideoView getVvToday() {
            return vvToday;
        }

    }

    /**
     * Fills likeButtonLocation with fixed pixel values converted to dp. It does so only when a
     * like animation layout has been set; that layout is a gate and is not itself touched here.
     */
    public void startLikeAnimation() {

        if (rlLikeAnimation != null) {

            likeButtonLocation[0] = ViewUtil.convertPixelsToDp(2000, mContext);
            likeButtonLocation[1] = ViewUtil.convertPixelsToDp(1500, mContext);
        }
    }

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id.
     * mOnContestItemPressed must be set before any press, because it is called without a null
     * check.
     */
    private void initListeners(final TopViewHolder topViewHolder, final int position) {

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.iv_like_button:

                        // An already liked video ignores the press. Otherwise the position and
                        // holder are recorded, so later calls such as likeVisibleVideo or
                        // getCurrentViewHolder refer to this item.
                        if (!mVideoList.get(position).isLiked()) {
                            mCurrentPosition = position;
                            currentViewHolder = topViewHolder;
                            mOnContestItemPressed.onLikePressed(mVideoList.get(position).get_id());
                        }

                        break;
                    case R.id.civ_avatar:
                        UserActivity.startInstance(mContext, mVideoList.get(position).getUser().get_id());
                        break;

                    case R.id.iv_abuse:
                        // The flag is true only when the video's owner id equals the signed-in
                        // user's id.
                        if (mVideoList.get(position).getUser().get_id().equals(FamousPrefsManager.getCurrentUser().getUserId())) {
                            mOnContestItemPressed.onAbusePressed(mVideoList.get(position).get_id(), true);
                        } else {
                            mOnContestItemPressed.onAbusePressed(mVideoList.get(position).get_id(), false);
                        }
                        break;
                    case R.id.iv_comments:
                        mOnContestItemPressed.onCommentPressed(position);
                        break;
                    case R.id.iv_share:
                        mOnContestItemPressed.onSharedPressed(mVideoList.get(position));
                        break;
                    default:
                        break;
                }
            }
        };

        topViewHolder.ivButtonLike.setOnClickListener(buttonListener);
        topViewHolder.ivAbuse.setOnClickListener(buttonListener);
        topViewHolder.ivComment.setOnClickListener(buttonListener);
        topViewHolder.ivShare.setOnClickListener(buttonListener);
    }

    /**
     * Configures the holder's player for this video. It picks local or remote playback and starts
     * a download into the video's storage file when no downloaded local file exists.
     */
    private void downloadVideo(final String uri, final TopViewHolder topViewHolder, final String videoId) {
        // The file name comes from the video id alone, so every adapter instance reads and writes
        // the same file for a given video.
        File videoFile = new File(AppMediaStorage.getNewVideoFileName(videoId));

        // Set before the fragment position check, so it changes even when playback is then
        // stopped.
        currentVideoPath = videoFile.getPath();

        topViewHolder.vvToday.setScaleType(ScaleType.CENTER_CROP);
        // Keeps the player alive after its view leaves the window. Only
        // releaseVideoPlayersResources releases it.
        topViewHolder.vvToday.setReleaseOnDetachFromWindow(false);

        Log.d(TAG, "onCompletion topp: " + mFragmentPosition);

        // Example: with fragment position 0, the player is stopped and no source, listener or
        // download is set up.
        if (mFragmentPosition != 1) {
            topViewHolder.vvToday.stopPlayback();
        } else {
            topViewHolder.vvToday.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {

                    // Restarting on completion makes the video loop.
                    topViewHolder.vvToday.restart();
                }
            });

            // A file for this videoId that holds data and is not being downloaded is played from
            // the local path. Otherwise the remote URI is streamed while the same file is
            // downloaded, once.
            if (videoFile.length() > 0 && !sDownloadingIds.contains(videoId)) {
                topViewHolder.vvToday.setVideoPath(videoFile.getPath());
                topViewHolder.vvToday.start();

            } else {

                Uri videoUri = Uri.parse(uri);
                topViewHolder.vvToday.setVideoURI(videoUri);
                topViewHolder.vvToday.start();
                // add returns false when the id is already in the set. For example, the attach
                // right after a bind finds the download running, so it only streams and returns
                // here.
                if (!sDownloadingIds.add(videoId)) {
                    return;
                }

                try {
                    // The file is created before the download starts, since the download writes
                    // into an existing file. Binds of this videoId stream until it completes.
                    videoFile.createNewFile();
                } catch (IOException e) {
                    // A failure to create the file is only printed, and the download is still
                    // attempted.
                    e.printStackTrace();
                }

                VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();

                videoRemoteRepository.downloadVideo(uri, videoFile, new DownloadListener() {

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onProgress(DownloadStatus status) {
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // A failed download leaves no file behind (DownloadTask deletes it), so the
                        // next bind downloads again.
                        sDownloadingIds.remove(videoId);
                    }

                    @Override
                    public void onDownloadCompleted(File file) {
                        // Removing the id lets the next bind play the now filled file from the
                        // local path.
                        sDownloadingIds.remove(videoId);
                    }
                });

            }
        }
    }

    /**
     * Releases every collected player that is not null. The list itself is kept, so a later call
     * releases the same players again.
     */
    public void releaseVideoPlayersResources() {

        for (EMVideoView videoPlayer : videoPlayersList) {

            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }

    /**
     * Uses mCurrentPosition, which must be a valid index into a non-null list. Unlike a button
     * press, this path also starts the animation and logs a like event.
     */
    public void likeVisibleVideo() {

        if (!mVideoList.get(mCurrentPosition).isLiked()) {
            startLikeAnimation();
            appsFlyerUtil.liked(mContext);
            mOnContestItemPressed.onLikePressed(mVideoList.get(mCurrentPosition).get_id());
        }
    }

    /**
     * Implemented by the host to handle item actions. onLikePressed is reached both from the like
     * button and from likeVisibleVideo.
     */
    public interface OnContestItemPressed {
        void onLikePressed(String videoId);

        void onAbusePressed(String videoId, boolean isCurrentUserVideo);

        void onCommentPressed(int position);

        void onSharedPressed(Video video);
    }
}
