/*
 * Shows a contest's rules. The name, time left and cover image come from the Contest in the
 * arguments. Video length, video count and description are filled once ContestManager returns the
 * rule. onViewCreated finds the views, wires the play controls and only then fetches, so the
 * callback can rely on the view fields being set. A tap on play opens a sponsor video whose source
 * depends on a local file and on whether the rule has arrived.
 */
package com.selvanor.app.ui.contest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.ContestRule;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.ui.util.FamousVideoPlayer;
import com.selvanor.app.ui.util.TimeUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Contest rules fragment.
 */

public class ContestRulesFragment extends FullscreenFragment implements FragmentLifecycle {

    public static final String TAG = ContestRulesFragment.class.getSimpleName();
    /**
     * The key is prefixed with TAG, which keeps it apart from the argument keys of other
     * fragments.
     */
    private static final String ARG_CONTEST = TAG + ".ARG_CONTEST";

    private Contest contest;
    /**
     * Null until fetchData succeeds; startVideo checks it to choose the video source.
     */
    private ContestRule rule;
    private TextView videoCountView;
    private TextView videoLengthView;
    private TextView descriptionView;
    private View playVideoButton;
    private View tvContestIntro;

    private ContestManager contestManager;

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {
        Log.i(TAG, "onResumeFragment()");
    }

    public static ContestRulesFragment newInstance(Contest contest) {
        ContestRulesFragment fragment = new ContestRulesFragment();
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
        contestManager = new ContestManager();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_contest_rules;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the listeners and the fetch callback both use view fields that
        // initViews assigns.
        initViews(view);
        initListeners();
        fetchData();
    }

    private void initViews(View view) {
        TextView contestNameView = (TextView) view.findViewById(R.id.contest_name);
        contestNameView.setText(contest.getName());

        TextView timeLeftView = (TextView) view.findViewById(R.id.time_left_view);
        // Set once from the contest argument; the rule fetch does not refresh it.
        timeLeftView.setText(TimeUtil.fromMillisToDays(contest.getEndDate()));

        videoCountView = (TextView) view.findViewById(R.id.video_count_video);
        videoLengthView = (TextView) view.findViewById(R.id.video_length_view);
        descriptionView = (TextView) view.findViewById(R.id.rule_description);
        playVideoButton = view.findViewById(R.id.iv_play);
        tvContestIntro = view.findViewById(R.id.tv_contest_intro);

        Picasso.with(FamousApp.getInstance())
                .load(contest.getCoverUrl())
                .into((ImageView) view.findViewById(R.id.background_image));
    }

    private void initListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both the play icon and the intro text, so either one starts
                // the same video.
                switch (v.getId()) {
                    case R.id.iv_play:
                    case R.id.tv_contest_intro:
                        startVideo();
                        break;
                }
            }
        };
        playVideoButton.setOnClickListener(onClickListener);
        tvContestIntro.setOnClickListener(onClickListener);
    }

    private void fetchData() {
        contestManager.getContestRule(contest.getId(), new OnResponseCallback<ContestRule>() {
            @Override
            public void onSuccess(final ContestRule response) {
                // Skips the update if the fragment has lost its activity or view. runOnUiThread
                // then puts the rule assignment and view updates on the main thread, whatever
                // thread delivers the response.
                if (getActivity() != null && getView() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // rule is assigned in the same main-thread step that fills the views,
                            // so a tap handled after this sees both the rule and its text.
                            rule = response;
                            populateRuleViews();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are only logged: the rule views keep their layout text, and startVideo
                // keeps falling back to the contest's own sponsor video.
                Log.e(TAG, e.getClass().getSimpleName(), e);
            }
        });
    }

    private void populateRuleViews() {
        // The length is always written, while the count is written only when it is above zero.
        videoLengthView.setText(getString(R.string.rule_video_length, String.valueOf(rule.getVideoLength())));
        // A count of zero or less leaves the count view as the layout defines it.
        if (rule.getVideoCount() > 0) {
            videoCountView.setText(getString(R.string.rule_video_count, String.valueOf(rule.getVideoCount())));
        }

        descriptionView.setText(rule.getDescription());
    }

    /**
     * Plays the locally stored sponsor video for this contest if the file exists. Otherwise it
     * streams the URI from the fetched rule, or the contest's own sponsor video while the rule has
     * not arrived.
     */
    private void startVideo() {
        // The file's existence is checked on every tap, so a file that appears later is used on
        // the next tap.
        File file = new File(AppMediaStorage.getNewSponsorVideoFilename(contest.getId()));
        if (file.exists()) {
            FamousVideoPlayer.startInstance(getActivity(), file.getPath());
        } else {
            FamousVideoPlayer.startInstance(getActivity(), rule != null ? rule.getSponsorVideoUri() : contest.getSponsorVideo());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint");
    }
}
