/*
 * Shows a paged, pull-to-refresh list of contests in a sidebar and opens a contest's screen when a
 * row is tapped. newInstance stores the current contest id and an overlay id in the arguments, and
 * onCreate reads them back. onViewCreated wires the RecyclerView, adapter, endless scroll listener
 * and refresh layout, then requests page 1. Each page arrives from ContestManager through a
 * callback into displayContests, which clears the adapter's list while the scroll listener is on
 * page 1 and otherwise appends. It also scrolls to the current contest when that contest is in the
 * received page.
 */
package com.selvanor.app.ui.contest.sidebar_menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;

import java.util.List;

public class ContestsSidebarFragment extends Fragment {

    /**
     * Bundle keys that pair newInstance with onCreate.
     */
    private static final String ARG_CURRENT_CONTEST_ID = "CURRENT_CONTEST_ID";
    private static final String ARG_OVERLAY = "CURRENT_OVERLAY";

    private RecyclerView mContestsRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private ContestsSidebarAdapter mContestsSidebarAdapter;
    private ContestManager mContestsManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mCurrentContestId;
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;
    private int overlayId;
    public static ContestsSidebarFragment newInstance(String contestId, int overlay) {
        ContestsSidebarFragment fragment = new ContestsSidebarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_CONTEST_ID, contestId);
        args.putInt(ARG_OVERLAY, overlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays null and overlayId stays 0, so no row is highlighted.
        if (getArguments() != null) {
            mCurrentContestId = getArguments().getString(ARG_CURRENT_CONTEST_ID);
            overlayId= getArguments().getInt(ARG_OVERLAY);
        }
        mContestsManager = new ContestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contests_sidebar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initRecyclerView();
        // initRecyclerView must run first, because displayContests uses the adapter, scroll
        // listener and refresh layout it creates.
        retrieveContestsAndDisplay(1);

    }

    private void initViews(View view) {
        mContestsRecyclerView = (RecyclerView) view.findViewById(R.id.contests_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
    }


    private void initRecyclerView() {
        mContestsRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mContestsSidebarAdapter = new  ContestsSidebarAdapter(getContext(),overlayId);
        mContestsRecyclerView.setLayoutManager(mLinearLayoutManager);
        mContestsRecyclerView.setAdapter(mContestsSidebarAdapter);

        // The listener calls onLoadMore with the next page number as the user nears the end of the
        // list, and each call fetches and appends that page.
        mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(
                mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                retrieveContestsAndDisplay(page);
            }
        };

        mContestsRecyclerView.addOnScrollListener(mEndlessRecyclerViewScrollListener);

        mContestsSidebarAdapter.setListener(new ContestsSidebarAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(Contest contest) {
                ContestActivity.startInstance(getContext(), contest);
            }
        });

        // Pull to refresh restarts paging from the first page
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Putting the listener's page state back at its starting values means the next
                // response arrives while the current page is 1, so displayContests replaces the
                // list instead of appending.
                mEndlessRecyclerViewScrollListener.setCurrentPage(1);
                mEndlessRecyclerViewScrollListener.setPreviousTotalItemCount(0);
                mEndlessRecyclerViewScrollListener.setStartingPageIndex(1);
                retrieveContestsAndDisplay(1);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Passed on only when present, leaving the adapter's null default otherwise.
        if (mCurrentContestId != null) {
            mContestsSidebarAdapter.setmCurrentContestId(mCurrentContestId);
        }
    }

    /**
     * On failure only the stack trace is printed, and the list and spinner are left as they are.
     */
    private void retrieveContestsAndDisplay(int page) {
        mContestsManager.getContests(page, new OnResponseCallback<List<Contest>>() {

            @Override
            public void onSuccess(List<Contest> response) {
                displayContests(response);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void displayContests(final List<Contest> contests) {
        // The response may arrive after the fragment is detached or its view is destroyed;
        // returning then avoids touching views that no longer exist.
        if (getActivity() == null || getView() == null)
            return;

        mSwipeRefreshLayout.setRefreshing(false);

        // Page 1 means a first load or a refresh, so old rows are dropped; any later page is
        // appended.
        if (mEndlessRecyclerViewScrollListener.getCurrentPage() == 1) {
            mContestsSidebarAdapter.getContests().clear();
            mContestsSidebarAdapter.notifyDataSetChanged();
        }

        // The rows are added through runOnUiThread, so the adapter's list changes on the main
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Scroll to the current contest if it is in the received page
                int count=mContestsSidebarAdapter.getContests().size();
                // count is the list index, the received page starting after the rows already
                // shown. Each contest id must be non-null for the equals call.
                for (Contest c : contests) {
                    if (c.getId().equals(mCurrentContestId)) {
                        mContestsRecyclerView.scrollToPosition(count);
                        break;
                    }
                    // Worked example: with 20 rows shown and the current contest third in the new
                    // page, count goes 20, 21, 22, and the list scrolls to position 22.
                    count++;
                }

                mContestsSidebarAdapter.getContests().addAll(contests);
                mContestsSidebarAdapter.notifyDataSetChanged();
            }
        });

    }

}
