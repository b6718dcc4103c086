/*
 * Shows a contest's videos for today as a vertical pager, one page of videos per request from
 * VideoManager, and plays, pauses and likes them through FamVideosAdapter. mTodayVideosList holds
 * every loaded page in order, while the adapter is created by the first page-1 result and gets
 * each later page appended. A page-1 load resets both, so reloads after a delete or a refresh
 * rebuild the adapter. The first request is sent from onCreate, and its result is applied to
 * mRecyclerToday, which initViews sets in onViewCreated. Playback and touch detection follow the
 * tab's visibility and the lifecycle, and EventBus download events are forwarded to the adapter
 * between onResume and onStop.
 */
package com.selvanor.app.ui.contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Video;
import com.selvanor.app.model.eventbus.VideoDownloadedEvent;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.ui.contest.addvideo.FamousShareDialog;
import com.selvanor.app.ui.contest.comments.CommentActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.TouchTypeDetector;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContestTodayFragment extends FullscreenFragment implements FamVideosAdapter.OnContestItemPressed, FragmentLifecycle, ContestActivity.OnTabSelectListener, RecyclerViewPager.OnPageChangedListener {
    public static final String TAG = ContestTodayFragment.class.getSimpleName();
    private static final String ARG_CONTEST = TAG + ".ARG_CONTEST";
    private static final String ARG_START_VIDEO_PLAY = TAG + ".ARG_START_VIDEO_PLAY";

    /**
     * Static, so one value is shared by all instances; setMenuVisibility writes it and onResume
     * reads it to decide whether to restart playback and touch detection.
     */
    private static boolean isFragmentVisible = false;

    private Contest mContest;
    private RecyclerViewPager mRecyclerToday;
    FamVideosAdapter todayAdapter;
    /**
     * Overwritten in onCreate; stays true when the arguments carry no ARG_START_VIDEO_PLAY, as
     * with the one-argument newInstance.
     */
    private boolean mStartVideoPlay = true;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    LinearLayoutManager linearLayoutManager;

    private VideoManager videoManager = new VideoManager();
    /**
     * Every loaded page in server order; onCommentPressed and onLikePressed look videos up in it
     * by adapter position.
     */
    private List<Video> mTodayVideosList = new ArrayList<>();

    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();

    @Override
    public void onPauseFragment() {
        pauseVideoPlay();
    }

    @Override
    public void onResumeFragment() {
        startVideoPlay();
    }

    /**
     * Puts no start-playback flag, so onCreate falls back to true.
     */
    public static ContestTodayFragment newInstance(Contest contest) {
        ContestTodayFragment instance = new ContestTodayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEST, contest);
        instance.setArguments(args);
        return instance;
    }

    public static ContestTodayFragment newInstance(Contest contest, boolean startVideoPlay) {
        ContestTodayFragment instance = new ContestTodayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEST, contest);
        // The boolean is boxed and stored as a Serializable; getBoolean in onCreate still reads it
        // back as a Boolean.
        args.putSerializable(ARG_START_VIDEO_PLAY, startVideoPlay);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mContest stays null and no first page is requested.
        if (getArguments() != null) {
            mContest = (Contest) getArguments().getSerializable(ARG_CONTEST);
            mStartVideoPlay = getArguments().getBoolean(ARG_START_VIDEO_PLAY, true);
            getVideos(1);   // CallAPI
        }
    }


    @Override
    public int getLayoutResID() {
        return R.layout.fragment_contest_today;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a ContestActivity; the cast lets it call onTabSelect on this fragment
        // when tabs change.
        initViews(view);
        ((ContestActivity) getActivity()).setOnTabSelectListener(this);     // For Notify this fragment from his HOST activity
    }

    private void initViews(View view) {
        mRecyclerToday = view.findViewById(R.id.recycler_today);

        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerToday.setLayoutManager(linearLayoutManager);

        //Implement Pagination.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getVideos(page);
            }
        };

        // Page changes drive OnPageChanged, which moves playback to the newly shown video.
        mRecyclerToday.addOnPageChangedListener(this);
        mRecyclerToday.addOnScrollListener(endlessRecyclerViewScrollListener);
        mRecyclerToday.setNestedScrollingEnabled(true);
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // Nested scrolling stays on only at the first video, e.g. newPosition 0 enables it and
        // newPosition 3 disables it.
        if (newPosition == 0)
            mRecyclerToday.setNestedScrollingEnabled(true);
        else
            mRecyclerToday.setNestedScrollingEnabled(false);

        // Until the first response arrives there is no adapter, and the page change only updates
        // nested scrolling.
        if (todayAdapter != null) {
            todayAdapter.playCurrentVideo(newPosition);
            todayAdapter.setCurrentPosition(newPosition);
        }
    }

    public void getVideos(final int page) {
        videoManager.getTodayVideos(mContest.getId(), page, new OnResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> response) {
                if (page == 1) {       // If its first page, clear the previous session original list of videos
                    // Nulling the adapter makes setVideoData build a new one and attach it with
                    // setAdapter instead of appending to the old one.
                    mTodayVideosList.clear();
                    todayAdapter = null;
                }

                // For example, page 1 with 10 videos gives a list of 10; page 2 with 10 more gives
                // 20, while the adapter receives only those 10 new ones.
                mTodayVideosList.addAll(response);

                // The check is on the whole list, but only the new page is passed on. On a later
                // page that page is appended to the existing adapter; page 1 always gets a new
                // adapter, an empty one when nothing is left.
                if (mTodayVideosList.size() > 0 || page == 1)
                    setVideoData(response);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request leaves the list and adapter as they were and shows the
                // exception message.
                Dialogs.simpleDialog(getContext(), e.getMessage());
            }
        });
    }

    private void addVideoData(List<Video> videoList) {
        // The appended videos are followed by a full notifyDataSetChanged, so every visible item
        // is rebound.
        todayAdapter.addVideos(videoList);
        todayAdapter.notifyDataSetChanged();
    }

    private void setVideoData(List<Video> videoList) {
        // A null adapter marks a first or reset load; otherwise the videos are a later page to
        // append.
        if (todayAdapter == null) {
            // The first adapter is created with the first load (and anew by each page-1 reload)
            // and takes the start-playback flag from the arguments.
            todayAdapter = new FamVideosAdapter(getActivity(), videoList, mRecyclerToday, mStartVideoPlay);
            // Routes like, abuse, comment and share presses from the items back to this fragment.
            todayAdapter.setmOnContestItemPressed(this);    //Notify this fragment from adapter
            mRecyclerToday.setAdapter(todayAdapter);
        } else {
            addVideoData(videoList);
        }
    }

    @Override
    public void onLikePressed(String videoId) {
        // While the contest is not active a like press does nothing, not even the analytics calls.
        if (mContest.isActive()) {
            likeVideo(videoId);

            // Welmelio
            String owner = mTodayVideosList.get(todayAdapter.getCurrentPosition())
                    .getUser()
                    .getUsername();

            // The owner is taken from the adapter's current position, not from videoId; e.g. at
            // position 2 it is the third loaded video's user.
            WelmelioUtil.addLikeContestEvent(owner);
            MixpanelUtil.like(videoId);
        }
    }

    @Override
    public void onAbusePressed(String videoId, boolean deleteVideoOption) {
        // The flag picks between deleting the video and reporting it.
        if (deleteVideoOption) {
            Dialogs.deleteVideoDialog(getActivity(), getFragmentManager(), ((ContestActivity) getActivity()).getmProgressBar(), videoId, new OnReturnCallback() {
                @Override
                public void onReturn(Object returnValue) {
                    // Reloading page 1 clears mTodayVideosList and rebuilds the adapter, so the
                    // deleted video no longer appears.
                    getVideos(1); //Get all the current Videos again!
                }
            });
        } else {
            Dialogs.reportAbuseVideoDialog(getActivity(), getFragmentManager(), videoId);
            // Only the report path records a page view.
            MixpanelUtil.pageLoaded("Report");
        }
    }

    @Override
    public void onCommentPressed(int position) {
        final Intent commentIntent = new Intent(getContext(), CommentActivity.class);
        // position indexes mTodayVideosList, so it must match the adapter's item order.
        commentIntent.putExtra("ARG_VIDEO_ID", mTodayVideosList.get(position).get_id());

        // The full name is preferred; the username is used only when the full name is null.
        if (mTodayVideosList.get(position).getUser().getFullName() != null)
            commentIntent.putExtra("ARG_USER_NAME", mTodayVideosList.get(position).getUser().getFullName());
        else
            commentIntent.putExtra("ARG_USER_NAME", mTodayVideosList.get(position).getUser().getUsername());

        startActivity(commentIntent);
    }

    @Override
    public void onSharedPressed(Video video) {
        ((ContestActivity) getActivity()).getmProgressBar().setVisibility(View.VISIBLE);   // Show loading only in THIS activity

        // The progress bar shown just before this is hidden only by onVideoReadyToShare; the
        // close, success and error callbacks leave it as it is.
        FamousShareDialog.newInstance(getFragmentManager(), video, new FamousShareDialog.ActionListener() {
            @Override
            public void onVideoReadyToShare() {
                ((ContestActivity) getActivity()).getmProgressBar().setVisibility(View.GONE);
            }

            @Override
            public void onCloseClick() {
            }

            @Override
            public void onSharedSuccessful() {
            }

            @Override
            public void onSharedError() {
            }
        });
    }

    private void likeVideo(String videoId) {
        // A new repository is made for every like; only a successful response is recorded through
        // AppsFlyerUtil.
        VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();
        videoRemoteRepository.likeVideo(videoId, new OnResponseCallback<VideoResponse>() {
            @Override
            public void onSuccess(VideoResponse response) {
                appsFlyerUtil.liked(getContext());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume(): " + isFragmentVisible);
        // Playback restarts here only if this tab was last reported visible, because the static
        // flag outlives view recreation.
        if (isFragmentVisible) {
            startVideoPlay();
            startTouchDetection();
        }

        if (ContestActivity.mRefreshInstance) {
            // The shared flag is cleared before reloading so a later resume does not reload again.
            ContestActivity.mRefreshInstance = false;

            this.getVideos(1);
        }

        // Register for the particular event
        if (!EventBus.getDefault().isRegistered(this)) {
            // onResume can run several times before onStop, and EventBus throws when an object
            // that is already registered is registered again, hence the check.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Events are delivered only from onResume to onStop; downloads finished while stopped are
        // not forwarded.
        super.onStop();

        // Unregister for the particular event
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onVideoDownloadedEvent(VideoDownloadedEvent videoDownloadedEvent) {
        Log.d(TAG, "onVideoDownloadedEvent(): " + videoDownloadedEvent.getVideoId());

        // Events that arrive before the first page has built an adapter are dropped.
        if (todayAdapter != null) {
            todayAdapter.notifyVideoDownload(videoDownloadedEvent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused first, then any running FFmpeg command on the app-wide instance is
        // killed.
        pauseVideoPlay();

        Log.d(TAG, "onPause()");

        // Kill all FFMPEG Processes
        FFmpeg ffmpeg = FFmpeg.getInstance(FamousApp.getInstance());
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");
        // Playback is stopped before the adapter releases its players.
        stopVideoPlay();

        if (todayAdapter != null)
            todayAdapter.releaseVideoPlayersResources(); // Should be called on onDestroy method
    }

    /** Called by ContestActivity when a tab is selected. */
    @Override
    public void onTabSelect(int position) {
        Log.d(TAG, "onTabSelected");

        if (todayAdapter != null) {
            // The tab position is handed to the adapter, and the full rebind lets every item react
            // to it.
            todayAdapter.setFragmentPosition(position);
            todayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If menu is visible start the video, if not pause the video.
     * @param menuVisible: its true if fragment is selected (user is on THIS tab)
     */
    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Log.d(TAG, "setMenuVisibility: " + menuVisible);

        // save boolean, when view is created/recreated, video can be played
        isFragmentVisible = menuVisible;

        // startVideoPlay and pauseVideoPlay have no effect while todayAdapter is null, so calls
        // made before the first load only toggle touch detection.
        if (menuVisible) {
            startVideoPlay();
            startTouchDetection();
        } else {
            pauseVideoPlay();
            stopTouchDetection();
        }
    }

    protected void startTouchDetection() {
        // Starts Sensey touch-type detection with mTouchTypListener; setMenuVisibility stops it
        // again when the tab is hidden.
        Sensey.getInstance().startTouchTypeDetection(mTouchTypListener);
    }

    protected void stopTouchDetection() {
        Sensey.getInstance().stopTouchTypeDetection();
    }

    protected void startVideoPlay() {
        if (todayAdapter != null) {
            // The flag is set before playCurrentVideo so the adapter is allowed to start its
            // current video.
            todayAdapter.setmStartFirstVideoPlay(true);
            todayAdapter.playCurrentVideo();
        }
    }

    protected void pauseVideoPlay() {
        if (todayAdapter != null) {
            Log.d(TAG, "PAUSE VIDEO");
            // Pausing keeps the players for resuming; stopping is left to onDestroy.
            todayAdapter.pauseCurrentVideoPlayback();
        } else {
            Log.d(TAG, "ADAPTER NULL!!!");
        }

    }

    /** Stops the current video playback, called from onDestroy method. */
    protected void stopVideoPlay() {
        if (todayAdapter != null)
            todayAdapter.stopCurrentVideoPlayback();
    }

    // Touch listener
    TouchTypeDetector.TouchTypListener mTouchTypListener = new TouchTypeDetector.TouchTypListener() {
        // Every gesture except onSwipe is ignored.
        @Override public void onTwoFingerSingleTap() { }
        @Override public void onThreeFingerSingleTap() { }
        @Override public void onDoubleTap() { }
        @Override public void onScroll(int scrollDirection) { }
        @Override public void onSingleTap() { }
        @Override public void onLongPress() { }

        @Override
        public void onSwipe(int swipeDirection) {
            switch(swipeDirection) {
                // Only a right swipe acts; other directions fall to the default and do nothing.
                case TouchTypeDetector.SWIPE_DIR_RIGHT:
                    // A swipe to the right likes the visible video
                    if (mContest.isActive() && todayAdapter != null)
                        todayAdapter.likeVisibleVideo();

                    break;
                default:
                    break;
            }
        }
    };
}
