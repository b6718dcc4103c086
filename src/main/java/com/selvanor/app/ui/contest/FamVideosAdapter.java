/*
 * Binds a list of contest videos to RecyclerView rows, each showing a cover image, a rank badge, a
 * description, like and comment counts, and the uploader's avatar and name. To play a row, the
 * adapter looks for a local file named by the video id. If that file holds data, the row puts a
 * new EMVideoView behind its other views, fades the cover out once the player is prepared, and
 * loops the clip. Otherwise a delayed download job is queued, and the host passes the resulting
 * VideoDownloadedEvent to notifyVideoDownload so the matching visible row can start. A scroll
 * listener tears down playing players in rows that are no longer shown enough, and detaching a row
 * does the same. Like state lives on the Video objects in the shared list and is mirrored in the
 * row. The like button, likeVisibleVideo, startLikeAnimation and stopCurrentVideoPlayback all work
 * through the shared currentPosition field.
 */
package com.selvanor.app.ui.contest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.download.DownloadJob;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.model.eventbus.VideoDownloadedEvent;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.util.FamVideoViewUtil;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.FamousPrefsManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FamVideosAdapter extends RecyclerView.Adapter<FamVideosAdapter.FamVideoViewHolder> {
    /**
     * Delay in milliseconds before a download is queued, since Handler.postDelayed takes
     * milliseconds.
     */
    private static final int START_VIDEO_DOWNLOAD_DELAY = 150;
    private static final String TAG = FamVideosAdapter.class.getSimpleName();
    /**
     * Static, so every adapter instance shares this one array.
     */
    public static int[] likeButtonLocation = new int[2];
    /**
     * Replaced on every bind, so this field holds only the latest listener; each row keeps its own
     * listener through setOnClickListener.
     */
    private View.OnClickListener buttonListener;
    /**
     * Last path handed to a player by setMedia, returned by getCurrentVideoPath.
     */
    private String currentVideoPath;
    private int mFragmentPosition;
    private OnContestItemPressed mOnContestItemPressed;
    /**
     * One-shot flag: the first bind that sees it true starts playback for that row and clears it.
     */
    private boolean mStartFirstVideoPlay = true;
    /**
     * When false, wantsToPlay is false for every row, so any player still playing is stopped when
     * scrolling settles.
     */
    private boolean autoPlayVideos = true;
    /**
     * Adapter position used by the no-argument playCurrentVideo, stopCurrentVideoPlayback,
     * startLikeAnimation and likeVisibleVideo; the like button and setCurrentPosition move it.
     */
    private int currentPosition = 0;
    /**
     * Players created by setMedia, kept so releaseVideoPlayersResources can stop and release them;
     * the scroll listener and the detach handler drop the players they tear down.
     */
    private List<EMVideoView> videoPlayersList = new ArrayList<>();
    /**
     * Every bind appends its holder, so a holder that is bound several times appears several
     * times.
     */
    private List<FamVideoViewHolder> viewHoldersList = new ArrayList<>();
    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
    private RelativeLayout rlLikeAnimation = null;
    private boolean mCanPlay = true;
    /**
     * Set just before a like animation starts and cleared in its end callback; while it is true,
     * like and unlike actions are ignored.
     */
    private boolean mLikeAnimationStarted = false;
    private Activity mContext;
    private List<Video> mVideoList;
    private RecyclerView mRecyclerView;
    private JobManager mJobManager;

    /**
     * The list is kept by reference, so addVideos and the like toggles change the caller's list
     * too. setOnScrollListener replaces any listener set earlier through the same method, so the
     * adapter built last on this view owns scroll-stop handling.
     */
    public FamVideosAdapter(Activity mContext, List<Video> mVideoList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mVideoList = mVideoList;
        this.mRecyclerView = mRecyclerView;
        setOnScrollListener();
        mJobManager = FamousApp.getInstance().getJobManager();
    }

    /**
     * Passing false for mStartFirstVideoPlay keeps the first bind from starting playback on its
     * own.
     */
    public FamVideosAdapter(Activity context, List<Video> videoList, RecyclerView recyclerView, boolean mStartFirstVideoPlay) {
        this.mContext = context;
        this.mVideoList = videoList;
        this.mRecyclerView = recyclerView;
        this.mStartFirstVideoPlay = mStartFirstVideoPlay;
        setOnScrollListener();
        mJobManager = FamousApp.getInstance().getJobManager();
    }

    public void setFragmentPosition(int fragmentPosition) {
        mFragmentPosition = fragmentPosition;
    }

    public void setmOnContestItemPressed(OnContestItemPressed mOnContestItemPressed) {
        this.mOnContestItemPressed = mOnContestItemPressed;
    }

    /**
     * Only appends to the list and sends no change notification, so new rows appear only after the
     * caller notifies the adapter.
     */
    public void addVideos(List<Video> videos) {
        mVideoList.addAll(videos);
    }

    protected void setOnScrollListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Rows are checked only once scrolling has come to rest, not on every frame of a
                // fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FamVideoViewHolder videoViewHolder;
                    int firstVisible = -1;
                    int lastVisible = -1;
                    // Any other layout manager leaves both bounds at -1, so the method returns
                    // without touching players.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        lastVisible = layoutManager.findLastVisibleItemPosition();
                    }
                    // Both bounds are -1 when nothing is visible. For example, bounds 3 and 4
                    // check rows 3 and 4 only.
                    if (firstVisible > lastVisible || (firstVisible == -1 && lastVisible == -1)) {
                        return;
                    }
                    // Stop players of visible items that are not shown enough to keep playing
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        RecyclerView.ViewHolder viewHolder =
                                recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
                            videoViewHolder = (FamVideoViewHolder) viewHolder;
                            // Only a player that is playing and whose row does not want to play is
                            // torn down; a paused player is left in place. The field is set to
                            // null so later pause, resume and stop calls on this row do nothing.
                            if (!videoViewHolder.wantsToPlay() && videoViewHolder.vvToday != null
                                    && videoViewHolder.vvToday.isPlaying()) {
                                videoViewHolder.vvToday.stopPlayback();
                                videoViewHolder.vvToday.release();
                                videoViewHolder.rlRoot.removeView(videoViewHolder.vvToday);
                                videoPlayersList.remove(videoViewHolder.vvToday);
                                videoViewHolder.vvToday = null;

                            }
                        }
                    }
                }
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public FamVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_contest_detail_video, parent, false);
        ViewUtil.adjustViewsToSysBars(v);
        return new FamVideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FamVideoViewHolder holder, int position) {
        final Video video = mVideoList.get(position);
        holder.setVideo(video);
        viewHoldersList.add(holder);
        Picasso.with(mContext)
                .load(video.getCover())
                .fit()
                .centerInside()
                .into(holder.ivToday);
        holder.ivToday.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        // Brought to the front so the progress view draws above the cover while the video loads.
        holder.progressView.bringToFront();
        // Runs on every bind, so scrolling back to a row reports the view again.
        if (!mVideoList.get(position).getUser().get_id()
                .equals(FamousPrefsManager.getCurrentUser().getUserId())) {
            appsFlyerUtil.viewedOtherUserVideo(mContext);
        }
        // Ranking badges exist only for positions 1 to 9. Any other value leaves the badge
        // hidden.
        holder.ivRanking.setVisibility(View.GONE);
        if (video.getVideoPosition() < 10) {
            if (video.getVideoPosition() == 9) {
                holder.ivRanking.setImageResource(R.drawable.ranking_9);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 8) {
                holder.ivRanking.setImageResource(R.drawable.ranking_8);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 7) {
                holder.ivRanking.setImageResource(R.drawable.ranking_7);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 6) {
                holder.ivRanking.setImageResource(R.drawable.ranking_6);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 5) {
                holder.ivRanking.setImageResource(R.drawable.ranking_5);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 4) {
                holder.ivRanking.setImageResource(R.drawable.ranking_4);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 3) {
                holder.ivRanking.setImageResource(R.drawable.ranking_3);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 2) {
                holder.ivRanking.setImageResource(R.drawable.ranking_2);
                holder.ivRanking.setVisibility(View.VISIBLE);
            } else if (video.getVideoPosition() == 1) {
                holder.ivRanking.setImageResource(R.drawable.ranking_1);
                holder.ivRanking.setVisibility(View.VISIBLE);
            }
        }


        // A null or empty description makes the text INVISIBLE, which keeps its space in the
        // layout.
        if (video.getDescription() != null && video.getDescription().length() > 0) {
            holder.tvVideoDescription.setText(video.getDescription());
            holder.tvVideoDescription.setVisibility(View.VISIBLE);
        } else {
            holder.tvVideoDescription.setVisibility(View.INVISIBLE);
        }
        holder.tvLikes.setText(Integer.toString(video.getLike_count()));
        holder.tvComments.setText(Integer.toString(video.getComment_count()));

        if (video.isLiked()) {
            holder.ivButtonLike.setImageResource(R.drawable.ic_like_pressed);
        } else {
            holder.ivButtonLike.setImageResource(R.drawable.ic_like);
        }

        // With a null user, the avatar and name from the holder's previous binding stay on screen.
        User user = video.getUser();
        if (user != null) {
            if (user.getPicture().length() > 0) {
                ViewUtil.loadUserProfilePicture(mContext, user.getPicture(), holder.civUser);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.ic_avatar_1)
                        .into(holder.civUser);
            }
            holder.tvUserName.setText(user.getUsername());
        }
        // The listener captures this bind's position, so clicks act on the item that was bound
        // here.
        initListeners(holder, position);

        // The coach mark can only be made visible here, and only on row 0 when MainActivity's flag
        // is set.
        if (position == 0) {
            holder.showCoachMark();
        }
        // The two checks let the one-shot flag start whichever row is bound first. With the flag
        // true, binding row 0 first plays row 0. If row 5 is bound first, for example after the
        // list was scrolled, the second check plays row 5. The first branch clears the flag, so
        // the second branch never runs in the same bind.
        if (mStartFirstVideoPlay && position == 0) {
            mStartFirstVideoPlay = false;
            playCurrentVideo(0, holder);
        }
        if (mStartFirstVideoPlay) {
            mStartFirstVideoPlay = false;
            playCurrentVideo(position, holder);
        }
    }


    public boolean isAutoPlayVideos() {
        return autoPlayVideos;
    }

    public void setAutoPlayVideos(boolean autoPlayVideos) {
        this.autoPlayVideos = autoPlayVideos;
    }

    public void setmStartFirstVideoPlay(boolean mStartFirstVideoPlay) {
        this.mStartFirstVideoPlay = mStartFirstVideoPlay;
    }

    /**
     * Acts on the first visible row rather than on currentPosition. The cast throws
     * ClassCastException if the layout manager is not a LinearLayoutManager.
     */
    public void resumeCurrentVideoPlayback() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int visiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(visiblePosition);
        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
            FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
            famVideoViewHolder.resumeVideoPlayback();
        }
    }

    /**
     * Pauses only; the player stays attached, so resumeCurrentVideoPlayback can continue from the
     * same point.
     */
    public void pauseCurrentVideoPlayback() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int visiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(visiblePosition);
        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
            FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
            Log.d(TAG, "pauseCurrentVideoPlayback: " + famVideoViewHolder.tvUserName.getText().toString());
            famVideoViewHolder.pauseVideoPlayback();
        }
    }

    /**
     * Acts on currentPosition, and does nothing if that row is not laid out.
     */
    public void stopCurrentVideoPlayback() {
        Log.d(TAG, "stopCurrentVideoPlayback(): " + currentPosition);
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
            FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
            Log.d(TAG, "stopCurrentVideoPlayback(): " + famVideoViewHolder.mVideo.getUser().getUsername());
            famVideoViewHolder.stopVideoPlayback();
        }
    }

    public void playCurrentVideo() {
        playCurrentVideo(currentPosition);
    }

    public void playCurrentVideo(int currentPosition) {
        playCurrentVideo(currentPosition, null);
    }

    /**
     * When no holder is passed, it is looked up by position. If that row is not laid out, nothing
     * is played or downloaded.
     */
    public void playCurrentVideo(int currentPos, FamVideoViewHolder videoViewHolder) {
        if (videoViewHolder == null) {
            videoViewHolder = (FamVideoViewHolder) mRecyclerView.findViewHolderForAdapterPosition(currentPos);
        }
        if (videoViewHolder != null && videoViewHolder.mVideo != null) {
            // The local copy is named by video id. If it holds data it is played directly,
            // otherwise (missing, or left empty by a download not yet written or failed) a
            // download is queued. Playback then starts when notifyVideoDownload receives the
            // matching event.
            File file = new File(AppMediaStorage.getNewVideoFileName(videoViewHolder.mVideo.get_id()));
            Log.d(TAG, "playCurrentVideo(): " + videoViewHolder.mVideo.getUser().getUsername());
            if (file.length() > 0) {
                videoViewHolder.setMedia(file.getPath());
            } else {
                startDownload(currentPos);
            }
        }

    }

    /**
     * Only the first visible row is compared with the event's video id. An event for any other
     * video is dropped, and that row keeps showing its cover until it is played again.
     */
    public void notifyVideoDownload(final VideoDownloadedEvent videoDownloadedEvent) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int visiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(visiblePosition);
        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
            final FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
            if (famVideoViewHolder.mVideo.get_id().equals(videoDownloadedEvent.getVideoId())) {
                // setMedia creates and attaches views, so it is posted to the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        famVideoViewHolder.setMedia(videoDownloadedEvent.getVideoLocalPath());
                    }
                });
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(FamVideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(FamVideoViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(FamVideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    /**
     * Does nothing if the current row is not laid out; in that case mLikeAnimationStarted stays
     * false, so further likes are not blocked.
     */
    public void startLikeAnimation() {
        RecyclerView.ViewHolder viewHolder =
                mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
            final FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
            LikeAnimation likeAnimation = new LikeAnimation(mContext,
                    famVideoViewHolder.rlRoot,
                    famVideoViewHolder.ivButtonLike,
                    new LikeAnimation.LikeAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // The end callback reads currentPosition again when it runs, so it
                            // updates whichever item is current at that moment. Callers have
                            // already raised the count by then, so the row shows the new value.
                            mLikeAnimationStarted = false;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoList.get(currentPosition).setLiked(true);
                                    famVideoViewHolder.updateLikes(mVideoList
                                            .get(currentPosition).getLike_count(), true);
                                }
                            });
                        }
                    });
            mLikeAnimationStarted = true;
            likeAnimation.start();
        }
    }

    /**
     * Each bind builds one listener that switches on the clicked view's id. mOnContestItemPressed
     * must be set before any click that reaches it.
     */
    private void initListeners(final FamVideoViewHolder videoViewHolder, final int position) {

        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_coach_mark:
                        videoViewHolder.rlCoachMark.setVisibility(View.GONE);
                        MainActivity.setmShowItemCoachMark(false);
                        break;

                    case R.id.iv_like_button:
                        // Clicks on the like button are ignored while a like animation is running.
                        if (!mLikeAnimationStarted) {
                            if (!mVideoList.get(position).isLiked()) {
                                // currentPosition is moved first, because startLikeAnimation finds
                                // its row through that field.
                                currentPosition = position;
                                // The animation is started before the model is changed, but its
                                // end callback reads the model later, so it sees the liked state
                                // and the raised count.
                                startLikeAnimation();
                                mVideoList.get(currentPosition).setLiked(true);
                                mVideoList.get(currentPosition)
                                        .setLike_count(mVideoList.get(currentPosition)
                                                .getLike_count() + 1);
                                mOnContestItemPressed.onLikePressed(mVideoList.get(position).get_id());
                            } else if (mVideoList.get(position).isLiked()) {
                                mVideoList.get(position).setLiked(false);
                                mVideoList.get(position)
                                        .setLike_count(mVideoList.get(position).getLike_count() - 1);
                                videoViewHolder.ivButtonLike.setImageResource(R.drawable.ic_like);
                                // This count is parsed from the text on screen, not taken from the
                                // model, so the text must hold a plain integer.
                                int like = (Integer.parseInt(videoViewHolder
                                        .tvLikes.getText().toString()) - 1);
                                videoViewHolder.tvLikes.setText(String.valueOf(like));
                                // Both callbacks are empty, so the local unlike stays in place
                                // whatever the server returns.
                                VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();
                                videoRemoteRepository.likeVideo(mVideoList.get(position).get_id(),
                                        new OnResponseCallback<VideoResponse>() {
                                            @Override
                                            public void onSuccess(VideoResponse response) {
                                            }

                                            @Override
                                            public void onFailure(Exception error) {
                                            }
                                        });
                            }
                        }
                        break;
                    case R.id.civ_avatar:
                        UserActivity.startInstance(mContext, mVideoList.get(position).getUser().get_id());
                        break;
                    case R.id.iv_abuse:
                        // The boolean tells the host whether the video belongs to the signed-in
                        // user.
                        if (mVideoList.get(position).getUser().get_id()
                                .equals(FamousPrefsManager.getCurrentUser().getUserId())) {
                            mOnContestItemPressed.onAbusePressed(mVideoList.get(position).get_id(),
                                    true);
                        } else {
                            mOnContestItemPressed.onAbusePressed(mVideoList.get(position).get_id(),
                                    false);
                        }
                        break;
                    case R.id.iv_comments:
                        // Passes the adapter position, not the video id as the other callbacks do.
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

        videoViewHolder.ivButtonLike.setOnClickListener(buttonListener);
        videoViewHolder.ivAbuse.setOnClickListener(buttonListener);
        videoViewHolder.ivComment.setOnClickListener(buttonListener);
        videoViewHolder.ivShare.setOnClickListener(buttonListener);
        videoViewHolder.civUser.setOnClickListener(buttonListener);
        videoViewHolder.rlCoachMark.setOnClickListener(buttonListener);
    }

    public String getCurrentVideoPath() {
        return currentVideoPath;
    }

    /**
     * Uses the same file name as playCurrentVideo, so a finished download is found there on the
     * next play. new Handler() binds to the calling thread's Looper, so this must be called on a
     * thread that has one.
     */
    public void startDownload(int videoPosition) {
        final Video video = mVideoList.get(videoPosition);
        final File file = new File(AppMediaStorage.getNewVideoFileName(video.get_id()));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The empty target file is created before the job is queued, since the job
                    // writes into an existing file. playCurrentVideo plays it only once it holds
                    // data.
                    file.createNewFile();
                } catch (IOException e) {
                    // If the file cannot be created, the error is only printed and the job is
                    // still queued.
                    e.printStackTrace();
                }
                mJobManager.addJobInBackground(
                        new DownloadJob(video.get_id(), video.getUri(), file));
            }
        }, START_VIDEO_DOWNLOAD_DELAY);
    }

    /**
     * Stops and releases each tracked player; it leaves the list and the player views in place.
     */
    public void releaseVideoPlayersResources() {
        for (EMVideoView vv : videoPlayersList) {
            if (vv != null) {
                vv.stopPlayback();
                vv.release();
            }
        }
    }


    /**
     * Toggles the like on the item at currentPosition, in the same way as the like button. Nothing
     * happens while a like animation is running.
     */
    public void likeVisibleVideo() {
        if (!mVideoList.get(currentPosition).isLiked() && !mLikeAnimationStarted) {
            // Like path: for example, 5 likes become 6 in the model before the animation starts,
            // and the animation's end callback then shows 6 with the pressed icon.
            mVideoList.get(currentPosition).setLiked(true);
            mVideoList.get(currentPosition)
                    .setLike_count(
                            mVideoList.get(currentPosition).getLike_count() + 1);
            startLikeAnimation();
            appsFlyerUtil.liked(mContext);
            mOnContestItemPressed.onLikePressed(mVideoList.get(currentPosition).get_id());
        } else if (mVideoList.get(currentPosition).isLiked() && !mLikeAnimationStarted) {
            // Unlike path: the server call's result is ignored, the model drops the like and one
            // count, and the row is refreshed only if it is laid out.
            VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();
            videoRemoteRepository.likeVideo(mVideoList.get(currentPosition).get_id(),
                    new OnResponseCallback<VideoResponse>() {
                        @Override
                        public void onSuccess(VideoResponse response) {
                        }

                        @Override
                        public void onFailure(Exception error) {
                        }
                    });
            mVideoList.get(currentPosition).setLiked(false);
            mVideoList.get(currentPosition)
                    .setLike_count(mVideoList.get(currentPosition).getLike_count() - 1);
            RecyclerView.ViewHolder viewHolder =
                    mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder != null && viewHolder instanceof FamVideoViewHolder) {
                FamVideoViewHolder famVideoViewHolder = (FamVideoViewHolder) viewHolder;
                famVideoViewHolder.updateLikes(mVideoList
                        .get(currentPosition).getLike_count(), false);
            }
        }
    }


    /**
     * An inner class, so it can reach the adapter's player list, autoPlayVideos, currentVideoPath
     * and context. It watches its own item view for detach and serves as the listener for its
     * player's prepare and completion events.
     */
    public class FamVideoViewHolder extends RecyclerView.ViewHolder implements
            View.OnAttachStateChangeListener, OnPreparedListener, OnCompletionListener {

        /**
         * Set on every bind; playCurrentVideo and notifyVideoDownload read it to find the video
         * id.
         */
        protected Video mVideo;
        private RelativeLayout rlLikeAnimation;
        /**
         * Null whenever the row has no player. setMedia creates it, and every teardown path
         * releases it, removes it from the layout and sets it back to null.
         */
        private EMVideoView vvToday;
        private RelativeLayout rlRoot;
        private ImageView ivToday;
        private TextView tvLikes;
        private TextView tvComments;
        private TextView tvVideoDescription;
        private ImageView civUser;
        public TextView tvUserName;
        private ImageView ivRanking;
        private ImageView ivButtonLike;
        private ImageView ivAbuse;
        private ImageView ivComment;
        private ImageView ivShare;
        private RelativeLayout rlCivUser;
        private RelativeLayout rlCoachMark;
        private View progressView;

        /**
         * The attach-state listener is added once here and stays for the holder's whole life,
         * across rebinds.
         */
        public FamVideoViewHolder(View itemView) {
            super(itemView);
            rlRoot = (RelativeLayout) itemView.findViewById(R.id.root);
            ivToday = (ImageView) itemView.findViewById(R.id.iv_contest_today);
            tvLikes = (TextView) itemView.findViewById(R.id.tv_total_like);
            tvComments = (TextView) itemView.findViewById(R.id.tv_comments);
            tvVideoDescription = (TextView) itemView.findViewById(R.id.tv_video_description);
            civUser = (RoundedImageView) itemView.findViewById(R.id.civ_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_name);
            ivRanking = (ImageView) itemView.findViewById(R.id.tv_contest_ranking);
            ivButtonLike = (ImageView) itemView.findViewById(R.id.iv_like_button);
            ivAbuse = (ImageView) itemView.findViewById(R.id.iv_abuse);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_comments);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
            rlCivUser = (RelativeLayout) itemView.findViewById(R.id.rl_today_button);
            rlCoachMark = (RelativeLayout) itemView.findViewById(R.id.item_coach_mark);
            progressView = itemView.findViewById(R.id.progress_default);
            itemView.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            Log.d(TAG, "onViewAttachedToWindow: " + tvUserName.getText().toString());
        }

        /**
         * Restores the cover at once and frees the player, so a row that scrolls off holds no
         * decoder, and a row that comes back shows its cover until it is played again.
         */
        @Override
        public void onViewDetachedFromWindow(View v) {
            if (vvToday != null) {
                Log.d(TAG, "onViewDetachedFromWindow: " + tvUserName.getText().toString());
                // An empty listener is set because ViewPropertyAnimator keeps its last listener
                // for later animations; the listener left by onPrepared would otherwise start the
                // player again when this fade-in ends.
                ivToday.animate()
                        .alpha(1)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        }).start();
                Log.d(TAG, "removePlayer()");
                vvToday.stopPlayback();
                vvToday.release();
                rlRoot.removeView(vvToday);
                videoPlayersList.remove(vvToday);
                vvToday = null;
            }
        }

        /**
         * The player is added under the cover, so fading the cover out over 250 ms reveals the
         * video. The player is made visible and started only after the fade ends.
         */
        @Override
        public void onPrepared() {
            if (vvToday != null) {
                Log.d(TAG, "onPlaybackStarted()");
                progressView.setVisibility(View.GONE);
                ivToday.animate()
                        .alpha(0)
                        .setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                vvToday.setVisibility(View.VISIBLE);
                                vvToday.start();
                            }
                        })
                        .start();
            }
        }

        @Override
        public void onCompletion() {
            if (vvToday != null) {
                vvToday.restart();
            }
        }


        /**
         * For example, a visibleAreaOffset of 0.8 with autoplay on gives true, while 0.5, or any
         * value with autoplay off, gives false.
         */
        public boolean wantsToPlay() {
            return FamVideoViewUtil.visibleAreaOffset(ivToday, itemView.getParent())
                    > 0.75 && autoPlayVideos;
        }

        /**
         * Only shows the coach mark; it is hidden only when the coach mark itself is clicked.
         */
        public void showCoachMark() {
            if (MainActivity.getmShowItemCoachMark()) {
                rlCoachMark.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Any existing player is torn down first, so the row holds one player at a time.
         */
        public void setMedia(String videoUrl) {
            if (vvToday != null) {
                vvToday.stopPlayback();
                vvToday.release();
                rlRoot.removeView(vvToday);
                vvToday = null;
            }
            vvToday = new EMVideoView(mContext);
            vvToday.setScaleType(ScaleType.CENTER_CROP);
            // Index 0 places the player under the cover, progress view and buttons, so they stay
            // on top of it.
            rlRoot.addView(vvToday, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listeners are registered before setVideoURI, so the prepared event that starts
            // playback is not missed.
            vvToday.setOnPreparedListener(this);
            vvToday.setOnCompletionListener(this);
            // Tapping the video toggles between pause and play.
            vvToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vvToday.isPlaying()) {
                        vvToday.pause();
                    } else {
                        vvToday.start();
                    }
                }
            });

            videoPlayersList.add(vvToday);

            // A newly created player is not playing yet, so the path is always recorded and loaded
            // here.
            if (!vvToday.isPlaying()) {
                currentVideoPath = videoUrl;
                vvToday.setVideoURI(Uri.parse(videoUrl));

            }
        }

        /**
         * Without a player this does nothing, so a torn-down row stays on its cover.
         */
        private void resumeVideoPlayback() {
            if (vvToday != null) {
                vvToday.start();
            }
        }

        private void pauseVideoPlayback() {
            if (vvToday != null) {
                vvToday.pause();
            }
        }

        /**
         * Resets the cover to full opacity at once, so the row shows the cover again, then frees
         * the player.
         */
        private void stopVideoPlayback() {
            if (vvToday != null) {
                ivToday.animate()
                        .alpha(1)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        })
                        .start();
                vvToday.stopPlayback();
                vvToday.release();
                rlRoot.removeView(vvToday);
                vvToday = null;
            }
        }

        public void setVideo(Video video) {
            mVideo = video;
        }

        /**
         * Changes only the count text and the icon; the caller keeps the Video model in step.
         */
        public void updateLikes(int like, boolean isLiked) {
            tvLikes.setText(String.valueOf(like));
            if (isLiked) {
                ivButtonLike.setImageResource(R.drawable.ic_like_pressed);
            } else {
                ivButtonLike.setImageResource(R.drawable.ic_like);
            }
        }
    }


    /**
     * Row actions the host handles. For onAbusePressed, myVideo is true when the video's user id
     * equals the signed-in user's id.
     */
    public interface OnContestItemPressed {
        void onAbusePressed(String videoId, boolean myVideo);

        void onCommentPressed(int position);

        void onLikePressed(String videoId);

        void onSharedPressed(Video video);
    }


}
