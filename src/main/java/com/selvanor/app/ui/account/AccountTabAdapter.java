package com.selvanor.app.ui.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the account tab: profile, notifications and fans, in that order. AccountFragment puts
 * its own tab views (title and badge) over them.
 */
public class AccountTabAdapter extends FragmentPagerAdapter {

    public static final int ITEMS_COUNT = 3;

    public static final int IDX_PROFILE = 0;
    public static final int IDX_NOTIFICATIONS = 1;
    public static final int IDX_FANS = 2;

    /**
     * The page the account tabs open on the next time they are built. AccountFragment's
     * selectXxxTab methods set it, for example when a push notification opens the app.
     */
    public static int IDX_SELECTED_TAB = IDX_PROFILE;

    public AccountTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null. getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case IDX_PROFILE:
                fragment = ProfileFragment.newInstance();
                break;

            case IDX_NOTIFICATIONS:
                fragment = NotificationFragment.newInstance();
                break;

            case IDX_FANS:
                fragment = FansFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ITEMS_COUNT;
    }
}
