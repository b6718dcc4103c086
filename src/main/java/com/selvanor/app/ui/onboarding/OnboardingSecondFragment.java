/*
 * Shows the second onboarding page with its own layout, using the same argument keys and view ids
 * as the first page. newInstance stores image, name and title in the arguments. onViewCreated
 * looks up the views, fills each one whose value is non-empty and logs the page view only when
 * there is no saved state.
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

public class OnboardingSecondFragment extends Fragment {

    private StarImageView mSivProfile;
    private TextView mTvName;
    private TextView mTvTitle;

    /**
     * OnboardingPagerAdapter passes whatever setOnboardingData2 stored, which may still be null.
     */
    public static Fragment newInstance(String image, String name, String title) {
        OnboardingSecondFragment onboardingSecondFragment = new OnboardingSecondFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_IMAGE_ID, image);
        bundle.putString(Constants.KEY_NAME_ID, name);
        bundle.putString(Constants.KEY_TITLE_ID, title);
        onboardingSecondFragment.setArguments(bundle);
        return onboardingSecondFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_second, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Depends on initViews having filled the view fields first.
        setOnboardingData();

        // Skipped on restore, so a configuration change does not count the page twice.
        if ( null == savedInstanceState ) {
            MixpanelUtil.pageLoaded("Second onboarding");
        }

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
            // Null or empty values leave the layout defaults, such as when the remote call failed
            // and the picture is null.
            if (!TextUtils.isEmpty(image)) {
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
