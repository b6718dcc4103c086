/*
 * Shows the account area as a tab strip linked to a pager of account pages, where each tab gets a
 * custom view with a title and, on the notifications tab, a badge for the stored notification
 * count. The tab strip and pager are kept in static fields, so static methods can refresh the
 * badge from outside without an instance. Which tab opens is read from
 * AccountTabAdapter.IDX_SELECTED_TAB. The select methods only set that index, and setTabAccount
 * applies it when the view is next created.
 */
package com.selvanor.app.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.ui.account.AccountTabAdapter;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.FamousPrefsManager;

public class AccountFragment extends Fragment {
    private static final String TAG = AccountFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it and it keeps pointing at the last created view. It is
     * null until the first onViewCreated, and updateNotificationsCount uses that null as its
     * guard.
     */
    private static TabLayout mTabAccount;
    private static ViewPager mPagerAccount;
    private UserManager userManager;

    public static Fragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the layout is inflated, so mTabAccount is either null, which makes the
        // call do nothing, or still refers to a tab strip built by an earlier view.
        updateNotificationsCount();
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every resume, so a count changed while the screen was away is
        // shown on return.
        updateNotificationsCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabAccount = (TabLayout) view.findViewById(R.id.tab_account);
        mPagerAccount = (ViewPager) view.findViewById(R.id.pager_account);

        // Needs both static fields assigned above, because setTabAccount dereferences them
        // directly.
        setTabAccount();
        ViewUtil.adjustViewsToSysBars(view);
    }

    private void setTabAccount() {
        AccountTabAdapter accountTabAdapter = new AccountTabAdapter(getChildFragmentManager());
        mPagerAccount.setAdapter(accountTabAdapter);
        mTabAccount.setupWithViewPager(mPagerAccount);
        mTabAccount.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPagerAccount));
        // getTabView indexes a three-entry title array, so the adapter must supply no more than
        // three pages or this loop throws.
        for (int i = 0; i < mTabAccount.getTabCount(); i++) {
            TabLayout.Tab tab = mTabAccount.getTabAt(i);
            tab.setCustomView(getTabView(i));
            if (i == AccountTabAdapter.IDX_SELECTED_TAB) {
                // Sets the selected state on the custom view itself, because replacing the tab's
                // view does not carry the selection over.
                tab.getCustomView().setSelected(true);
            }
        }
        // Moves the pager to the same index, so the visible page matches the highlighted tab.
        mPagerAccount.setCurrentItem(AccountTabAdapter.IDX_SELECTED_TAB);
    }


    private View getTabView(int position) {

        String[] tabTitle = {
                getString(R.string.tab_profile),
                getString(R.string.tab_notifications),
                getString(R.string.tab_fans)
        };


        // Inflated without a parent, so layout params from the XML root are ignored and the tab
        // layout sizes the view itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_notification, null);
        TextView tvBadge = (TextView) v.findViewById(R.id.tv_badge);
        TextView tvTabName = (TextView) v.findViewById(R.id.tv_tab_name);

        tvTabName.setText(tabTitle[position]);

        if (position == AccountTabAdapter.IDX_NOTIFICATIONS) {

            // The badge shows only for a positive count; for example, 0 hides it and 3 shows "3".
            if (FamousPrefsManager.getUserNotificationsCount() > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText(String.valueOf(FamousPrefsManager.getUserNotificationsCount()));
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            tvBadge.setVisibility(View.GONE);
        }
        return v;
    }

    public static void updateNotificationsCount() {
        if (mTabAccount != null) {
            TabLayout.Tab tab = mTabAccount.getTabAt(AccountTabAdapter.IDX_NOTIFICATIONS);
            // Needs the custom views from setTabAccount; without them getCustomView returns null.
            TextView tvBadge = (TextView) tab.getCustomView().findViewById(R.id.tv_badge);
            if (FamousPrefsManager.getUserNotificationsCount() > 0) {
                tvBadge.setText(String.valueOf(FamousPrefsManager.getUserNotificationsCount()));
                tvBadge.setVisibility(View.VISIBLE);
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only changes the shared index; the current pager is left as is until setTabAccount runs
     * again on the next view creation.
     */
    public static void selectProfileTab() {
        AccountTabAdapter.IDX_SELECTED_TAB = AccountTabAdapter.IDX_PROFILE;
    }

    public static void selectNotificationTab() {
        AccountTabAdapter.IDX_SELECTED_TAB = AccountTabAdapter.IDX_NOTIFICATIONS;
    }

    public static void selectFansTab() {
        AccountTabAdapter.IDX_SELECTED_TAB = AccountTabAdapter.IDX_FANS;
    }

}
