/*
 * Supplies a fixed set of four contest pages to a view pager (today, top, prizes and rules), each
 * built from the one Contest given to the constructor. The today and top pages fall back to an
 * empty-state fragment when the contest has no videos. The start-video flag is forwarded only to
 * the today page.
 */
package com.selvanor.app.ui.contest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.FullscreenFragment;

/**
 * Pager adapter for the contest pages.
 */

public class ContestPagerAdapter extends FragmentPagerAdapter {

    /**
     * The page indices double as the switch keys in getItem, and PAGE_COUNT must equal the number
     * of cases there.
     */
    public static final String TAG = ContestPagerAdapter.class.getSimpleName();
    public static final int PAGE_TODAY = 0;
    public static final int PAGE_TOP = 1;
    public static final int PAGE_PRIZES = 2;
    public static final int PAGE_RULES = 3;
    public static final int PAGE_COUNT = 4;

    private Contest contest;
    private boolean startVideoPlay = true;

    public ContestPagerAdapter(FragmentManager fm, Contest contest, boolean startVideoPlay) {
        super(fm);
        this.contest = contest;
        this.startVideoPlay = startVideoPlay;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem(): " + position);
        // Stays null for any position outside 0 to 3, and that null is what gets returned.
        FullscreenFragment tab = null;
        switch (position) {
            case PAGE_TODAY:
                // FragmentPagerAdapter calls getItem only when it holds no fragment for a
                // position, so the empty-or-video choice is made once per page fragment.
                if (contest.getVideoCount() == 0) {
                    tab = ContestEmptyFragment.newInstance(contest);
                } else {
                    tab = ContestTodayFragment.newInstance(contest, startVideoPlay);
                }
                break;
            case PAGE_TOP:
                if (contest.getVideoCount() == 0) {
                    tab = ContestEmptyFragment.newInstance(contest);
                } else {
                    tab = ContestTopFragment.newInstance(contest);
                }
                break;
            case PAGE_PRIZES:
                tab = ContestPrizesFragment.newInstance(contest, contest.getPrizes());
                break;
            case PAGE_RULES:
                tab = ContestRulesFragment.newInstance(contest);
                break;
        }

        return tab;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem");
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
