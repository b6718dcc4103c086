package com.selvanor.app.ui.contest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.FullscreenFragment;

/**
 * Placeholder shown on the today and top pages of a contest that has no videos yet. It has
 * nothing to play, so the pause and resume hooks only log.
 */
public class ContestEmptyFragment extends FullscreenFragment implements FragmentLifecycle {

    public static final String TAG = ContestEmptyFragment.class.getSimpleName();
    private static final String ARG_CONTEST = TAG + ".ARG_CONTEST";

    private Contest contest;

    public static ContestEmptyFragment newInstance(Contest contest) {
        ContestEmptyFragment fragment = new ContestEmptyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEST, contest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contest = (Contest) getArguments().getSerializable(ARG_CONTEST);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.contest_fragment_empty;
    }

    /**
     * A contest that has ended says so; one still running invites the first video.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageView = (TextView) view.findViewById(R.id.contest_empty_message);
        if (contest != null && contest.getEndDate() <= System.currentTimeMillis()) {
            messageView.setText(R.string.contest_empty_closed);
        } else {
            messageView.setText(R.string.contest_empty_running);
        }
    }

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {
        Log.i(TAG, "onResumeFragment()");
    }
}
