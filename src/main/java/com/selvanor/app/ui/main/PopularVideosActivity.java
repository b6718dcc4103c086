/*
 * Opens a screen that shows a list of videos, hosting PopularVideosFragment inside
 * R.id.fragment_container. Two startInstance overloads first fetch the videos by id through
 * VideoManager and start the activity only from the success callback. The other two put a list the
 * caller already holds into the intent. onCreate reads the extras back, sets up the toolbar, and
 * hands the list, scroll position and share flag to the fragment. When the list is empty it starts
 * the fragment with no arguments, so the fragment loads popular videos itself. Touch events are
 * forwarded to Sensey for the fragment's gesture listener, and the progress view is exposed for
 * the fragment's dialogs.
 */
package com.selvanor.app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.github.nisrulz.sensey.Sensey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopularVideosActivity extends BaseActivity {
	public static final String TAG = PopularVideosActivity.class.getSimpleName();

	private static final String EXTRA_VIDEOS_LIST = TAG + ".EXTRA_VIDEOS_LIST";
	private static final String EXTRA_ACTIVITY_TITLE = TAG + ".EXTRA_ACTIVITY_TITLE";
	private static final String EXTRA_POSITION_TO_SCROLL = TAG + ".EXTRA_POSITION_TO_SCROLL";
	private static final String EXTRA_FORCE_SHARE = TAG + ".EXTRA_FORCE_SHARE";

	private ImageView mIvBack;

	private TextView mTvActivityTitle;
	private ToolbarWidget mToolbar;

	private ImageView backgroundView;

	private String mActivityTitle;
	private List<Video> mVideosList = new ArrayList<>();
	private View mProgressBar;

	private boolean forceOpeningShareScreen;
	private int mPositionToScroll;


	/**
	 * The screen gets the Video objects returned by VideoManager for these ids, not the caller's
	 * own objects. An empty list returns at once and nothing opens, and a failed fetch only prints
	 * the error. For a list of three videos, videoIds holds their three ids at indices 0 to 2.
	 */
	public static void startInstance(final Context context, List<Video> videosList, final String title, final int positionToScroll) {
		if(videosList.size() == 0) {
			return;
		}

		String[] videoIds = new String[videosList.size()];
		int i = 0;
		for (Video video : videosList) {
			videoIds[i] = video.get_id();
			i++;
		}

		final VideoManager videoManager = new VideoManager();
		videoManager.getVideosByIds(videoIds, new OnResponseCallback<List<Video>>() {
			@Override
			public void onSuccess(List<Video> response) {
				Intent intent = new Intent(context, PopularVideosActivity.class);
				intent.putExtra(EXTRA_VIDEOS_LIST, (Serializable) response);
				intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
				intent.putExtra(EXTRA_POSITION_TO_SCROLL, positionToScroll);
				// NEW_TASK lets startActivity succeed when context is not an Activity, such as an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});

	}

	/**
	 * Same fetch as the list overload, but it takes ids directly and sends the share flag instead
	 * of a scroll position. With the flag set, the fragment opens the share dialog for the first
	 * video once the list is shown.
	 */
	public static void startInstance(final Context context, String[] videoIds, final String title, final boolean showShareScreen) {
		final VideoManager videoManager = new VideoManager();
		videoManager.getVideosByIds(videoIds, new OnResponseCallback<List<Video>>() {
			@Override
			public void onSuccess(List<Video> response) {
				Intent intent = new Intent(context, PopularVideosActivity.class);
				intent.putExtra(EXTRA_VIDEOS_LIST, (Serializable) response);
				intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
				intent.putExtra(EXTRA_FORCE_SHARE, showShareScreen);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});

	}

	/**
	 * Starts without a fetch, using the caller's list as it is. In onCreate the scroll position
	 * then defaults to 0 and the share flag to false.
	 */
	public static void startInstance(final Context context, List<Video> videosList, final String title) {
		Intent intent = new Intent(context, PopularVideosActivity.class);
		intent.putExtra(EXTRA_VIDEOS_LIST, (Serializable) videosList);
		intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Shows a single video. No title extra is set, so mActivityTitle stays null and the toolbar
	 * receives null.
	 */
	public static void startInstance(final Context context, Video video) {
		Intent intent = new Intent(context, PopularVideosActivity.class);
		intent.putExtra(EXTRA_VIDEOS_LIST, (Serializable) Collections.singletonList(video));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular_videos);

		// With no extras, mVideosList keeps its empty ArrayList and the fragment fetches popular
		// videos on its own.
		if (getIntent().getExtras() != null) {
			mVideosList = (List<Video>) getIntent().getSerializableExtra(EXTRA_VIDEOS_LIST);
			mActivityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
			forceOpeningShareScreen = getIntent().getBooleanExtra(EXTRA_FORCE_SHARE, false);
			mPositionToScroll = getIntent().getIntExtra(EXTRA_POSITION_TO_SCROLL, 0);
		}

		// initViews must run after the title is read, because it passes mActivityTitle to the
		// toolbar.
		initViews();
		setListener();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A non-empty list goes to the fragment as arguments. Otherwise the fragment is created
		// without arguments and fetches popular videos itself.
		if (mVideosList.size() > 0) {
			ft.replace(R.id.fragment_container, PopularVideosFragment.newInstance(mVideosList, mPositionToScroll, forceOpeningShareScreen));
		} else {
			ft.replace(R.id.fragment_container, PopularVideosFragment.newInstance());
		}
		ft.commit();


	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			// Each event is given to Sensey first, so the fragment's touch type detector sees
			// swipes. If a NullPointerException is thrown, the event is reported as not handled
			// (false).
			Sensey.getInstance().setupDispatchTouchEvent(event);
			handled = super.dispatchTouchEvent(event);
		} catch (NullPointerException exception) {
			exception.printStackTrace();
		}
		return handled;
	}

	private void setListener() {


	}

	private void initViews() {
		mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);

		mTvActivityTitle = (TextView) findViewById(R.id.title_view);
		backgroundView = (ImageView) findViewById(R.id.background);

		mProgressBar = findViewById(R.id.progress_default);

		mToolbar.setResources(this, mActivityTitle);
	}


	/**
	 * The fragment's share and delete flows cast their host to this class to reach this view.
	 */
	public View getmProgressBar() {
		return mProgressBar;
	}


}
