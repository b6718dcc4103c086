/*
 * Shows videos in a vertically paging RecyclerViewPager and drives their playback and their like,
 * comment, share and abuse actions. The list comes from the arguments set by newInstance; when it
 * is absent or empty, it comes from VideoManager.getPopularVideos. setVideoData builds the
 * FamVideosAdapter once and appends to it on later calls. The adapter reports presses back through
 * the OnContestItemPressed methods, and page changes update its current position, which liking and
 * sharing read. Lifecycle callbacks play, pause and release the adapter's players, and the
 * fragment listens for EventBus download events between onResume and onStop. The host must be
 * PopularVideosActivity, because share and delete cast getActivity() to it to reach its progress
 * view.
 */
package com.selvanor.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.model.Video;
import com.selvanor.app.model.eventbus.VideoDownloadedEvent;
import com.selvanor.app.ui.contest.FamVideosAdapter;
import com.selvanor.app.ui.contest.addvideo.FamousShareDialog;
import com.selvanor.app.ui.contest.comments.CommentActivity;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.TouchTypeDetector;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PopularVideosFragment extends Fragment implements FamVideosAdapter.OnContestItemPressed, RecyclerViewPager.OnPageChangedListener {
	public static final String TAG = PopularVideosFragment.class.getSimpleName();

	private static final String EXTRA_VIDEOS_LIST = TAG + ".EXTRA_VIDEOS_LIST";
	private static final String EXTRA_POSITION_TO_SCROLL = TAG + ".EXTRA_POSITION_TO_SCROLL";
	private static final String EXTRA_FORCE_SHARE = TAG + ".EXTRA_FORCE_SHARE";

	private RecyclerViewPager mRecyclerToday;
	/**
	 * Null until the first non-empty list reaches setVideoData, which is why the swipe handler and
	 * lifecycle helpers check it.
	 */
	private FamVideosAdapter todayAdapter;
	private List<Video> mTodayVideosList = new ArrayList<>();

	/**
	 * Cleared after the share dialog first opens, so a later fill of the list does not open it
	 * again.
	 */
	private boolean mForceOpeningShare;
	/**
	 * Zero means no scroll, because setVideoData applies only positive values.
	 */
	private int mPositionToScroll = 0;


	/**
	 * Receives gestures from Sensey, which the host activity feeds from dispatchTouchEvent; only
	 * swipes have an action.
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
		public void onScroll(int scrollDistance) {

		}

		@Override
		public void onSingleTap() {



		}

		@Override
		public void onSwipe(int swipeDir) {
			switch (swipeDir) {
				case TouchTypeDetector.SWIPE_DIR_RIGHT:
					// a swipe to the right likes the visible video, once the videos are shown
					if (todayAdapter != null) {
						todayAdapter.likeVisibleVideo();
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

	/**
	 * The list, scroll position and share flag go into the arguments, so they come back when the
	 * framework re-creates the fragment.
	 */
	public static PopularVideosFragment newInstance(List<Video> videosList, int positionToScroll, boolean forceOpeningShare) {
		PopularVideosFragment popularVideosFragment = new PopularVideosFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_VIDEOS_LIST, (Serializable) videosList);
		args.putInt(EXTRA_POSITION_TO_SCROLL, positionToScroll);
		args.putBoolean(EXTRA_FORCE_SHARE, forceOpeningShare);
		popularVideosFragment.setArguments(args);
		return popularVideosFragment;
	}

	/**
	 * With no arguments, onCreate leaves the empty list in place, so onViewCreated fetches popular
	 * videos.
	 */
	public static PopularVideosFragment newInstance() {
		return new PopularVideosFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTodayVideosList = (List<Video>) getArguments().getSerializable(EXTRA_VIDEOS_LIST);
			mPositionToScroll = getArguments().getInt(EXTRA_POSITION_TO_SCROLL);
			mForceOpeningShare = getArguments().getBoolean(EXTRA_FORCE_SHARE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_popular_videos, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);

		// A list passed in is shown at once. Otherwise popular videos are fetched and shown when
		// the response arrives.
		if (mTodayVideosList.size() > 0) {
			setVideoData(mTodayVideosList);
		} else {
			getVideos();
		}

		initListeners();
		MixpanelUtil.pageLoaded("Popular now");


	}

	@Override
	public void OnPageChanged(int prevPosition, int currentPosition) {
		todayAdapter.playCurrentVideo(currentPosition);
		todayAdapter.setCurrentPosition(currentPosition);
	}

	private void initViews(View view) {
		mRecyclerToday = (RecyclerViewPager) view.findViewById(R.id.recycler_today);
		mRecyclerToday.addOnPageChangedListener(this);
	}

	private void initListeners() {
		Sensey.getInstance().startTouchTypeDetection(mTouchTypListener);

	}

	private void getVideos() {
		final VideoManager videoManager = new VideoManager();
		videoManager.getPopularVideos(new OnResponseCallback<List<Video>>() {
			@Override
			public void onSuccess(List<Video> response) {
				// The response replaces the list used by likes and comments. An empty response
				// leaves the pager without an adapter.
				mTodayVideosList = response;
				if (mTodayVideosList.size() > 0) {
					setVideoData(mTodayVideosList);
				}

			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * The first call creates the adapter with this list and tells it to start the first video.
	 * Later calls append through addVideos and refresh the pager. After that, the saved scroll
	 * position is applied and a pending share request is served for the first entry of
	 * mTodayVideosList.
	 */
	private void setVideoData(List<Video> videoList) {
		if (todayAdapter == null) {
			todayAdapter = new FamVideosAdapter(getActivity(), videoList, mRecyclerToday, true);
			todayAdapter.setmOnContestItemPressed(this);
			todayAdapter.setmStartFirstVideoPlay(true);
			mRecyclerToday.setLayoutManager(new LinearLayoutManager(getContext()));
			mRecyclerToday.setAdapter(todayAdapter);
		} else {
			todayAdapter.addVideos(videoList);
			todayAdapter.notifyDataSetChanged();
		}

		if (mPositionToScroll > 0) {
			mRecyclerToday.scrollToPosition(mPositionToScroll);
		}
		if (mForceOpeningShare) {
			// Reset before the dialog opens, so a later call to setVideoData cannot open it a
			// second time.
			mForceOpeningShare = false;
			onSharedPressed(mTodayVideosList.get(0));
		}


	}


	@Override
	public void onLikePressed(String videoId) {
		Log.d(TAG , "onLikePressed");
		likeVideo(videoId);
		// The owner is found by the adapter's current position, not by videoId. At position 2, the
		// user of the third list entry is recorded.
		String owner = mTodayVideosList.get(todayAdapter.getCurrentPosition()).getUser().getUsername();
		WelmelioUtil.addLikeContestEvent(owner);
		MixpanelUtil.like(videoId);
	}

	@Override
	public void onCommentPressed(int position) {
		Intent commentIntent = new Intent(getContext(), CommentActivity.class);
		commentIntent.putExtra("ARG_VIDEO_ID", mTodayVideosList.get(position).get_id());
		// The full name is sent to the comment screen when present, and the username is used when
		// it is null.
		if (mTodayVideosList.get(position).getUser().getFullName() != null) {
			commentIntent.putExtra("ARG_USER_NAME", mTodayVideosList.get(position).getUser().getFullName());
		} else {
			commentIntent.putExtra("ARG_USER_NAME", mTodayVideosList.get(position).getUser().getUsername());
		}
		startActivity(commentIntent);
	}

	@Override
	public void onSharedPressed(Video video) {
		// The adapter's current video path is attached to the video before the dialog gets it. The
		// progress view stays visible until onVideoReadyToShare hides it.
		video.setLocalPath(todayAdapter.getCurrentVideoPath());
		((PopularVideosActivity) getActivity()).getmProgressBar().setVisibility(View.VISIBLE);
		FamousShareDialog.newInstance(getFragmentManager(), video, new FamousShareDialog.ActionListener() {
			@Override
			public void onCloseClick() {
			}

			@Override
			public void onSharedSuccessful() {
			}

			@Override
			public void onSharedError() {
			}

			@Override
			public void onVideoReadyToShare() {
				((PopularVideosActivity) getActivity()).getmProgressBar().setVisibility(View.GONE);
			}
		});
	}


	private void likeVideo(String videoId) {
		// Both callbacks are empty, so a failed like shows nothing to the user.
		VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();
		videoRemoteRepository.likeVideo(videoId, new OnResponseCallback<VideoResponse>() {

			@Override
			public void onSuccess(VideoResponse response) {
			}

			@Override
			public void onFailure(Exception e) {
			}
		});
	}

	@Override
	public void onAbusePressed(final String videoId, boolean deleteVideoOption) {
		// With deleteVideoOption set, a delete dialog is shown and the activity finishes once it
		// returns. Otherwise the report dialog opens.
		if (deleteVideoOption) {
			Dialogs.deleteVideoDialog(getActivity(), getFragmentManager(), ((PopularVideosActivity) getActivity()).getmProgressBar(), videoId, new OnReturnCallback() {
				@Override
				public void onReturn(Object returnValue) {
					getActivity().finish();
				}
			});
		} else {
			Dialogs.reportAbuseVideoDialog(getActivity(), getFragmentManager(), videoId);
			MixpanelUtil.pageLoaded("Report");
		}
	}




	@Override
	public void onResume() {
		super.onResume();
		startVideoPlay();
		// The check avoids a second registration, which EventBus rejects with an exception, if
		// onResume runs again before onStop.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onResume, so download events that arrive while the
		// fragment is stopped are not received here.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onVideoDownloadedEvent(VideoDownloadedEvent videoDownloadedEvent) {
		Log.d(TAG , "onVideoDownloadedEvent(): " + videoDownloadedEvent.getVideoId());
		if (todayAdapter != null) {
			// Download events that arrive before the adapter exists are dropped.
			todayAdapter.notifyVideoDownload(videoDownloadedEvent);
		}

	}

	@Override
	public void onPause() {
		Log.d(TAG , "onPause()");
		super.onPause();
		pauseVideoPlay();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopVideoPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopVideoPlay only pauses playback; the adapter's players are released on the next step.
		stopVideoPlay();
		if (todayAdapter != null) {
			todayAdapter.releaseVideoPlayersResources();
		}
	}

	protected void startVideoPlay() {
		if (todayAdapter != null) {
			todayAdapter.playCurrentVideo();
		}
	}

	protected void pauseVideoPlay() {
		if (todayAdapter != null) {
			todayAdapter.pauseCurrentVideoPlayback();
		}
	}

	/**
	 * Only pauses playback and does not release the players.
	 */
	protected void stopVideoPlay() {
		pauseVideoPlay();
	}

}
