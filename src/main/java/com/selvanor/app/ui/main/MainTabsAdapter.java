package com.selvanor.app.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selvanor.app.ui.settings.SettingsFragment;

/**
 * The four pages of MainActivity: home, search, account and settings. The tabs show icons only,
 * so the pages have no titles.
 */
public class MainTabsAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 4;

    public MainTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return SearchFragment.newInstance();
            case 2:
                return AccountFragment.newInstance();
            default:
                return SettingsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
