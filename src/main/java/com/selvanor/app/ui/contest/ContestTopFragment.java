/*
 * Shows a contest's top videos in a vertical pager, one video per page, and plays the one in view.
 * Videos come from VideoManager in numbered pages: page 1 on create and again after a delete,
 * later pages from the endless scroll listener. All of them are merged into mTopVideosList, and
 * the adapter is built on that list once the view exists and the fragment is visible. Visibility
 * arrives through setMenuVisibility, onResume/onPause and the FragmentLifecycle calls, and each of
 * them starts or pauses playback and the swipe detector. Like, comment, share and abuse actions
 * come back from the adapter through OnContestItemPressed, and download events arrive through
 * EventBus while the fragment is registered.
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

public class ContestTopFragment extends FullscreenFragment implements FamVideosAdapter.OnContestItemPressed, FragmentLifecycle, ContestActivity.OnTabSelectListener, RecyclerViewPager.OnPageChangedListener {

    public static final String TAG = ContestTopFragment.class.getSimpleName();

    /**
     * Bundle key for the contest; TAG makes it specific to this class.
     */
    private static final String ARG_CONTEST = TAG + ".ARG_CONTEST";

    private Contest mContest;

    /**
     * Last value passed to setMenuVisibility. Because it is static, the most recent call from any
     * instance of this class sets it, and onResume reads it.
     */
    private static boolean isFragmentVisible = false;

    private RecyclerViewPager mRecyclerTop;
    private FamVideosAdapter topAdapter;
    VideoManager videoManager = new VideoManager();
    /**
     * Every video loaded so far, in page order. Pager positions index into it when a like's owner
     * or a comment target is looked up.
     */
    private List<Video> mTopVideosList = new ArrayList<>();
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment()");
        pauseVideoPlay();
    }

    @Override
    public void onResumeFragment() {
        Log.i(TAG, "onResumeFragment()");
        startVideoPlay();
    }

    /**
     * The contest travels in the arguments bundle, so it is still there when the system recreates
     * the fragment and onCreate reads it back.
     */
    public static ContestTopFragment newInstance(Contest contest) {

        ContestTopFragment fragment = new ContestTopFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEST, contest);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mContest stays null and no page is requested.
        if (getArguments() != null) {
            mContest = (Contest) getArguments().getSerializable(ARG_CONTEST);
            // The first page is requested before the view exists. Results only land in
            // mTopVideosList until the adapter is built. Page numbers start at 1.
            getVideos(1);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_contest_top;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        ((ContestActivity) getActivity()).setOnTabSelectListener(this);
    }


    private void initViews(View view) {
        mRecyclerTop = (RecyclerViewPager) view.findViewById(R.id.recycler_top);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerTop.setLayoutManager(layoutManager);

        // Asks for the next page as the user nears the end. Each page's videos are appended to
        // mTopVideosList.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getVideos(page);
            }
        };

        mRecyclerTop.addOnScrollListener(endlessRecyclerViewScrollListener);
        mRecyclerTop.addOnPageChangedListener(this);

        // A new view gets an adapter of its own, built now if the page is already visible.
        topAdapter = null;
        if (isMenuVisible()) {
            setVideoData(mTopVideosList);
        }
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {

        // Nested scrolling stays on only for the first page. For example, paging to position 3
        // turns it off, and returning to 0 turns it back on.
        if (newPosition == 0) {
            mRecyclerTop.setNestedScrollingEnabled(true);
        } else {
            mRecyclerTop.setNestedScrollingEnabled(false);
        }

        if (topAdapter != null) {
            // Playback is switched to the new page before the adapter records it as current.
            topAdapter.playCurrentVideo(newPosition);
            topAdapter.setCurrentPosition(newPosition);
        }
    }

    /**
     * Needs mContest to be set, because its id selects which contest's videos are fetched.
     */
    private void getVideos(int page) {

        // Page 1 (the first load, or again after a delete) replaces the list; later pages are
        // appended. The adapter shares this list, so it is told of every change.
        videoManager.getTopVideo(mContest.getId(), page, new OnResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> response) {

                if (page == 1) {
                    mTopVideosList.clear();
                }
                // For example, page 1 with 10 videos followed by page 2 with 10 gives 20 entries;
                // reloading page 1 brings the list back to that page's size.
                mTopVideosList.addAll(response);

                if (topAdapter != null) {
                    topAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    /**
     * The first call builds the adapter on the given list and registers this fragment for item
     * presses. Later calls pass the list to addVideos and redraw.
     */
    private void setVideoData(List<Video> videoList) {

        if (topAdapter == null) {

            topAdapter = new FamVideosAdapter(getActivity(), videoList, mRecyclerTop, true);
            topAdapter.setmOnContestItemPressed(this);
            mRecyclerTop.setAdapter(topAdapter);
        } else {

            topAdapter.addVideos(videoList);
            topAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLikePressed(String videoId) {

        // Likes count only while the contest is active. The owner is read at the adapter's current
        // position in mTopVideosList.
        if (mContest.isActive()) {

            likeVideo(videoId);

            // For example, with the adapter's current position at 2, the third video's username
            // goes into the event.
            String owner = mTopVideosList.get(topAdapter.getCurrentPosition()).getUser().getUsername();
            WelmelioUtil.addLikeContestEvent(owner);

            MixpanelUtil.like(videoId);
        }
    }

    @Override
    public void onAbusePressed(String videoId, boolean deleteOption) {

        // deleteOption picks which dialog opens. After a completed delete, page 1 is fetched
        // again, which replaces the whole list.
        if (deleteOption) {

            Dialogs.deleteVideoDialog(getActivity(),
                    getFragmentManager(),
                    ((ContestActivity) getActivity()).getmProgressBar(),
                    videoId, new OnReturnCallback() {
                        @Override
                        public void onReturn(Object returnValue) {
                            getVideos(1);
                        }
                    }
            );
        } else {

            Dialogs.reportAbuseVideoDialog(getActivity(), getFragmentManager(), videoId);

            // Records a "Report" page view in Mixpanel.
            MixpanelUtil.pageLoaded("Report");
        }
    }

    @Override
    public void onCommentPressed(int position) {

        Intent commentIntent = new Intent(getContext(), CommentActivity.class);
        // CommentActivity receives the video id and a display name under these two extra keys.
        commentIntent.putExtra("ARG_VIDEO_ID", mTopVideosList.get(position).get_id());

        // The full name is preferred. If it is null, the username is sent instead.
        if (mTopVideosList.get(position).getUser().getFullName() != null) {
            commentIntent.putExtra("ARG_USER_NAME", mTopVideosList.get(position).getUser().getFullName());
        } else {
            commentIntent.putExtra("ARG_USER_NAME", mTopVideosList.get(position).getUser().getUsername());
        }

        startActivity(commentIntent);
    }

    @Override
    public void onSharedPressed(Video video) {

        ((ContestActivity) getActivity()).getmProgressBar().setVisibility(View.VISIBLE);

        // The progress bar shown above stays up until the share dialog reports
        // onVideoReadyToShare.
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

        // A new repository is made for each like. On success, the like is reported through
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

    /**
     * Given to Sensey while the fragment is visible. Only onSwipe acts; every other gesture is
     * ignored.
     */
    TouchTypeDetector.TouchTypListener mTouchTypListener = new TouchTypeDetector.TouchTypListener() {
        @Override
        public void onTwoFingerSingleTap() {

        }

        @Override
        public void onThreeFingerSingleTap() {

        }

        @Override
        public void onDoubleTap() {

        }

        @Override
        public void onScroll(int i) {

        }

        @Override
        public void onSingleTap() {

        }

        @Override
        public void onSwipe(int swipeDirection) {
            // A swipe to the right likes the visible video
            switch (swipeDirection) {
                case TouchTypeDetector.SWIPE_DIR_RIGHT:
                    // Right swipes obey the same active-contest rule as onLikePressed, and the
                    // adapter likes whichever video is on screen.
                    if (mContest.isActive()) {
                        topAdapter.likeVisibleVideo();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLongPress() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume() " + isFragmentVisible);
        // Playback and gesture detection resume only if the last setMenuVisibility call said
        // visible, so a resumed page that is hidden in the pager stays paused.
        if (isFragmentVisible) {
            startVideoPlay();
            startTouchDetection();
        }

        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // From here until the next onResume, download events are not delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void onVideoDownloadedEvent(VideoDownloadedEvent videoDownloadedEvent) {

        Log.d(TAG, "onVideoDownloadedEvent(): " + videoDownloadedEvent.getVideoId());

        if (topAdapter != null) {
            topAdapter.notifyVideoDownload(videoDownloadedEvent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Playback is stopped before the adapter releases its players.
        stopVideoPlay();
        if (topAdapter != null) {
            topAdapter.releaseVideoPlayersResources();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause()");

        pauseVideoPlay();

        // Any FFmpeg command still running when the fragment pauses is killed.
        FFmpeg ffmpeg = FFmpeg.getInstance(FamousApp.getInstance());
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    @Override
    public void onTabSelect(int position) {
        if (topAdapter != null) {
            // The selected tab index is handed to the adapter, and then all items are rebound.
            topAdapter.setFragmentPosition(position);
            topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used as the visibility signal inside the pager. The first visible call once the view exists
     * builds the adapter from whatever videos have loaded so far. Hiding pauses playback and stops
     * gesture detection.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Log.d(TAG, "setMenuVisibility: " + menuVisible);

        // Written before anything else here, so a later onResume sees the newest state.
        isFragmentVisible = menuVisible;

        if (menuVisible) {
            // When the view exists but no adapter does, one is built from the videos loaded so
            // far; the null check keeps it from being rebuilt.
            if (topAdapter == null && mRecyclerTop != null) {
                setVideoData(mTopVideosList);
            }
            startVideoPlay();
            startTouchDetection();
        } else {
            pauseVideoPlay();
            stopTouchDetection();
        }
    }

    protected void startTouchDetection() {
        // Sensey is a shared singleton; this listener receives gestures until stopTouchDetection
        // is called.
        Sensey.getInstance().startTouchTypeDetection(mTouchTypListener);
    }

    protected void stopTouchDetection() {
        Sensey.getInstance().stopTouchTypeDetection();
    }

    protected void startVideoPlay() {
        if (topAdapter != null) {
            // The start flag is set before the current video is asked to play.
            topAdapter.setmStartFirstVideoPlay(true);
            topAdapter.playCurrentVideo();
        }
    }

    protected void pauseVideoPlay() {
        if (topAdapter != null) {
            Log.d(TAG, "PAUSE VIDEO");
            topAdapter.pauseCurrentVideoPlayback();
        } else {
            Log.d(TAG, "ADAPTER NULL!!!");
        }
    }

    protected void stopVideoPlay() {
        if (topAdapter != null) {
            topAdapter.stopCurrentVideoPlayback();
        }
    }

}
