/*
 * Shows the first onboarding page: a star-shaped profile image, a name and a title, all taken from
 * the arguments set by newInstance. onCreateView inflates the layout. onViewCreated then looks up
 * the views, fills them and logs a Mixpanel page view only on a fresh creation, not on a restore.
 * Null or empty arguments leave the layout's own content in place.
 */
package com.selvanor.app.ui.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.siyamed.shapeimageview.StarImageView;
import com.squareup.picasso.Picasso;

public class OnboardingFirstFragment extends Fragment {

    private StarImageView mSivProfile;
    private TextView mTvName;
    private TextView mTvTitle;

    /**
     * The values go into the arguments Bundle, so they survive the fragment manager recreating the
     * fragment. OnboardingPagerAdapter may pass null for all three before the remote data arrives.
     */
    public static Fragment newInstance(String image, String name, String title) {
        OnboardingFirstFragment onboardingFirstFragment = new OnboardingFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_IMAGE_ID, image);
        bundle.putString(Constants.KEY_NAME_ID, name);
        bundle.putString(Constants.KEY_TITLE_ID, title);
        onboardingFirstFragment.setArguments(bundle);
        return onboardingFirstFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_first, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must run after initViews, because it writes into the fields that initViews looks up.
        setOnboardingData();

        // A null savedInstanceState means a fresh creation. A restore after a configuration change
        // therefore does not log the page view again. OnboardingActivity also logs this page name
        // after the permission result.
        if ( null == savedInstanceState ) {
            MixpanelUtil.pageLoaded("First onboarding");
        }

        System.out.println("FirstOB onViewCreated");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        mSivProfile = (StarImageView) view.findViewById(R.id.siv_profile);
        mTvName = (TextView) view.findViewById(R.id.tv_name_profile);
        mTvTitle = (TextView) view.findViewById(R.id.tv_party);
    }

    private void setOnboardingData() {
        Bundle arg = getArguments();
        if (arg != null) {
            String image = arg.getString(Constants.KEY_IMAGE_ID);
            if (!TextUtils.isEmpty(image)) {
                // Picasso loads asynchronously. A null or empty image skips the load, so the view
                // keeps its default drawable.
                Picasso.with(getContext()).load(image).into(mSivProfile);
            }
            String name = arg.getString(Constants.KEY_NAME_ID);
            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
            }
            String title = arg.getString(Constants.KEY_TITLE_ID);
            if (!TextUtils.isEmpty(title)) {
                mTvTitle.setText(title);
            }
        }
    }
}
