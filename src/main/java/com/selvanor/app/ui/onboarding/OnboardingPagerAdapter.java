/*
 * Backs the onboarding ViewPager with three fixed pages. The first two are profile pages fed from
 * fields set by setOnboardingData1 and setOnboardingData2, and the third takes no arguments.
 * Setting data does not refresh anything on its own, so callers follow it with
 * notifyDataSetChanged.
 */
package com.selvanor.app.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the positions handled in getItem; a higher count would make getItem return null.
     */
    public static final int ITEMS_COUNT = 3;

    public static final int IDX_ONBOARDING_1 = 0;
    public static final int IDX_ONBOARDING_2 = 1;
    public static final int IDX_ONBOARDING_3 = 2;

    private String mPicture1;
    private String mName1;
    private String mTitle1;

    private String mPicture2;
    private String mName2;
    private String mTitle2;

    public OnboardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnboardingData1(String picture, String name, String title) {
        mPicture1 = picture;
        mName1 = name;
        mTitle1 = title;
    }

    public void setOnboardingData2(String picture, String name, String title) {
        mPicture2 = picture;
        mName2 = name;
        mTitle2 = title;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null, but getCount keeps the pager from asking for them.
        Fragment fragment = null;
        switch (position) {
            case IDX_ONBOARDING_1:
                fragment = OnboardingFirstFragment.newInstance(mPicture1, mName1, mTitle1);
                break;

            case IDX_ONBOARDING_2:
                fragment = OnboardingSecondFragment.newInstance(mPicture2, mName2, mTitle2);
                break;

            case IDX_ONBOARDING_3:
                fragment = OnboardingThirdFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged discard and recreate the fragments. Data
        // arriving after the first display reaches the pages through new newInstance arguments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ITEMS_COUNT;
    }
}
