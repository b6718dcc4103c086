/*
 * Shows the contest list in a RecyclerView inside a pull-to-refresh container, loading the data
 * asynchronously through ContestManager. Each successful load builds a new ContestAdapter,
 * attaches a focus-resize scroll listener and hides the progress bar, while a failure shows a
 * dialog with the error message. Loads are started on view creation, on pull-to-refresh, and on
 * EventBus network events that report a connection, which arrive only between onResume and
 * onPause. A one-time coach-mark overlay is dismissed by swiping up, and tapping the user's avatar
 * on a card switches the main pager to the account page with the profile tab chosen.
 */
package com.selvanor.app.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.util.OnSwipeListener;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.ui.util.focusresizeadapter.FocusResizeScrollListener;
import com.selvanor.app.ui.util.focusresizeadapter.SmoothLayoutManager;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.NetworkStateChanged;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment {
    private RecyclerView mContestsRecyclerView;
    private ContestManager contestManager;
    private View mProgressBar;
    private RelativeLayout mCoachMark;
    private Activity mActivity;
    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SmoothLayoutManager mLinearLayoutManager;

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it survives view recreation and serves every
        // later load.
        contestManager = new ContestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity is stored before the views and listeners are set up.
        mActivity = getActivity();
        // initViews assigns mProgressBar and the refresh layout, so it must run before they are
        // used on the following lines.
        initViews(view);
        mProgressBar.setVisibility(View.VISIBLE);
        initListeners();
        retrieveContestsAndDisplay();
        showCoachMark();

        ViewUtil.adjustViewsToSysBars(view);

        if (FamousPrefsManager.isLoggedIn()) {
            MixpanelUtil.pageLoaded("Home screen");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The stored flag is set as soon as the overlay appears, so the coach mark is shown once even
     * if the user never swipes it away.
     */
    private void showCoachMark() {
        if (!FamousPrefsManager.getHomeCoachMarkStatus()) {
            FamousPrefsManager.setHomeCoachMarkStatus(true);
            mCoachMark.setVisibility(View.VISIBLE);
            mCoachMark.setOnTouchListener(new OnSwipeListener(getActivity()) {
                @Override
                public void onSwipeTop() {
                    mCoachMark.setVisibility(View.GONE);
                    MainActivity.setmShowHomeCoachMark(false);
                    appsFlyerUtil.contestCoachMark(getContext());
                    mContestsRecyclerView.smoothScrollToPosition(2);
                }
            });
        }
    }

    private void initViews(View view) {
        mContestsRecyclerView = (RecyclerView) view.findViewById(R.id.contest_list);
        // The fixed-size hint lets the list skip a full relayout when adapter contents change.
        mContestsRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new SmoothLayoutManager(getContext());
        mContestsRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mCoachMark = (RelativeLayout) view.findViewById(R.id.coach_mark_default);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retrieveContestsAndDisplay();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initListeners() {
    }

    private void retrieveContestsAndDisplay() {
        contestManager.getContests(new OnResponseCallback<List<Contest>>() {
            @Override
            public void onSuccess(List<Contest> response) {
                // The refresh spinner is stopped before display, so a pull-to-refresh ends even
                // when displayContests skips its work because the view is gone.
                mSwipeRefreshLayout.setRefreshing(false);
                displayContests(response);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A null context means the fragment is detached, so neither the dialog nor the
                // spinner reset is attempted.
                if (getContext() != null) {
                    Dialogs.simpleDialog(getContext(), e.getMessage());
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void displayContests(final List<Contest> contests) {
        // The callback may arrive after the view is destroyed, so the update is skipped when there
        // is no activity or view. runOnUiThread makes the view changes run on the main thread
        // whatever thread the callback used.
        if (getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The contest row height comes from a dimension resource and is passed to the
                    // adapter in pixels.
                    int size = (int) getResources().getDimension(R.dimen.contests_list_height);
                    ContestAdapter adapter = new ContestAdapter(getContext(), contests, size);
                    mContestsRecyclerView.setHasFixedSize(true);
                    adapter.setListener(new ContestAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClickListener(Contest contest) {
                            ContestActivity.startInstance(getContext(), contest);
                            // Marks the contest object in the current list as seen after opening
                            // its screen.
                            contest.setSeened(true);
                        }

                        @Override
                        public void onUserImageTabListener() {
                            ((MainActivity) getActivity()).getmViewPager().setCurrentItem(2);
                            // This only sets the index that AccountFragment reads when it builds
                            // its tabs, so it affects the next time that fragment's view is
                            // created.
                            AccountFragment.selectProfileTab();
                        }
                    });
                    mContestsRecyclerView.setAdapter(adapter);
                    FocusResizeScrollListener focusResizeScrollListener = new FocusResizeScrollListener(adapter, mLinearLayoutManager);
                    mContestsRecyclerView.addOnScrollListener(focusResizeScrollListener);
                    // This is the only place the progress bar is hidden, after a successful load.
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe
    public void onNetworkStateChanges(NetworkStateChanged event) {
        // Refetches only on events that report a connection; disconnect events are ignored.
        if (event.isInternetConnected()) {
            retrieveContestsAndDisplay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check guards against registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops network events from triggering loads while the fragment is not
        // in the foreground.
        EventBus.getDefault().unregister(this);
    }
}
