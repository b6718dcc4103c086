/*
 * Shows a contest's prizes, with the first prize's description and image in the header and each
 * later prize as an inflated row below it. The prize list passed through the fragment arguments
 * fills the header at once. initViews then starts a ContestManager fetch, and its result replaces
 * the list and rebuilds the header text and the rows. onCreate must run before onViewCreated,
 * because the header reads the list that onCreate restores from the arguments.
 */
package com.selvanor.app.ui.contest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Prize;
import com.selvanor.app.ui.FullscreenFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Contest prizes fragment.
 */

public class ContestPrizesFragment extends FullscreenFragment implements FragmentLifecycle {

    public static final String TAG = ContestPrizesFragment.class.getSimpleName();
    /**
     * Both keys are prefixed with TAG, which keeps them apart from the argument keys of other
     * fragments.
     */
    private static final String ARG_PRIZES = TAG + ".ARG_PRIZES";
    private static final String ARG_CONTEST = TAG + ".ARG_CONTEST";

    /**
     * Seeded from the arguments, then replaced by the fetched list; index 0 always feeds the
     * header, and indices from 1 up feed the rows.
     */
    private List<Prize> prizes;
    private Contest contest;

    private LinearLayout prizesView;
    private TextView firstPrizeDescriptionView;

    private ContestManager contestManager;

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {
        Log.i(TAG, "onResumeFragment()");
    }

    public static ContestPrizesFragment newInstance(Contest contest, List<Prize> prizes) {
        ContestPrizesFragment fragment = new ContestPrizesFragment();
        Bundle args = new Bundle();

        // Copied into an ArrayList because Bundle.putSerializable needs a Serializable, which the
        // List interface does not promise; onCreate casts it back to ArrayList.
        ArrayList<Prize> list = new ArrayList<>(prizes.size());
        list.addAll(prizes);

        args.putSerializable(ARG_CONTEST, contest);
        args.putSerializable(ARG_PRIZES, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prizes = (ArrayList<Prize>) getArguments().getSerializable(ARG_PRIZES);
            contest = (Contest) getArguments().getSerializable(ARG_CONTEST);
        }

        contestManager = new ContestManager();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_contest_prizes;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        firstPrizeDescriptionView = (TextView) view.findViewById(R.id.first_prize_description);
        // An empty list leaves the header description and background as the layout defines them.
        if (!prizes.isEmpty()) {
            firstPrizeDescriptionView.setText(prizes.get(0).getDescription());
            Log.d(TAG, "" + prizes.get(0).getImageUri());
            // A null image URI skips the Picasso load, so the layout's background stays.
            if (prizes.get(0).getImageUri() != null) {
                Picasso.with(getActivity())
                        .load(prizes.get(0).getImageUri())
                        .into((ImageView) view.findViewById(R.id.view_background));
            }
        }
        // prizesView must be found before fetchData runs, since the success callback writes rows
        // into it.
        prizesView = (LinearLayout) view.findViewById(R.id.prizes_items);
        fetchData();
    }

    private void fetchData() {
        contestManager.getContestPrizes(contest.getId(), new OnResponseCallback<List<Prize>>() {
            @Override
            public void onSuccess(List<Prize> response) {
                // The fragment may have lost its activity or view before the response arrives, and
                // in that case the result is dropped.
                if (getActivity() != null && getView() != null) {
                    prizes = response;
                    populatePrizes();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void populatePrizes() {
        int count = prizes.size();
        // Clearing first makes a repeated fetch rebuild the rows instead of appending duplicates.
        prizesView.removeAllViews();
        if (!prizes.isEmpty()) {
            firstPrizeDescriptionView.setText(prizes.get(0).getDescription());
        }

        // Starts at 1 because index 0 is in the header. With three prizes, rows are built for
        // indices 1 and 2, and index 2 is flagged as last.
        for (int i = 1; i < count; i++) {
            View prizeView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_prize, prizesView, false);
            // Row i shows the badge for place i + 1, and places past five reuse the fifth badge;
            // for example, i = 6 (the seventh prize) still gets prize_place5.
            switch (i) {
                case 1:
                    ((ImageView)(prizeView.findViewById(R.id._iv_prize_number)))
                            .setImageResource(R.drawable.prize_place2);
                    break;
                case 2:
                    ((ImageView)(prizeView.findViewById(R.id._iv_prize_number)))
                            .setImageResource(R.drawable.prize_place3);
                    break;
                case 3:
                    ((ImageView)(prizeView.findViewById(R.id._iv_prize_number)))
                            .setImageResource(R.drawable.prize_place4);
                    break;
                case 4:
                    ((ImageView)(prizeView.findViewById(R.id._iv_prize_number)))
                            .setImageResource(R.drawable.prize_place5);
                    break;
                default:
                    ((ImageView)(prizeView.findViewById(R.id._iv_prize_number)))
                            .setImageResource(R.drawable.prize_place5);
                    break;
            }

            // Only the final row gets true, which hides its divider.
            populatePrize(prizeView, prizes.get(i), i == count - 1);
            prizesView.addView(prizeView);
        }
    }

    /**
     * Fills one inflated row with the prize title and an image that Picasso resizes to 100 by 100
     * and center-crops, using the application instance as its context.
     */
    private void populatePrize(View prizeView, Prize prize, boolean isLast) {
        TextView titleView = (TextView) prizeView.findViewById(R.id.prize_title_view);
        titleView.setText(prize.getTitle());

        ImageView image = ((ImageView) prizeView.findViewById(R.id.prize_image));
        Picasso.with(FamousApp.getInstance())
                .load(prize.getImageUri())
                .resize(100, 100)
                .centerCrop()
                .into(image);

        // Hiding the divider on the last row keeps the list from ending with a trailing line.
        if (isLast) {
            prizeView.findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.d(TAG, "setMenuVisibility");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint");
    }
}
