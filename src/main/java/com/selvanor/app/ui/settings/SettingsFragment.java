/*
 * Builds the settings screen: onViewCreated finds the push switch, wires a single click listener
 * to every entry row, then asks the server for the stored push value. Tapping the switch sends the
 * new value through updatePushSetting, and the server's answer is written back to the switch by
 * setPushSwitch. setPushSwitch detaches mPushListener while it sets the switch, so server answers
 * are never sent back as new updates. Both push requests share the repository created in onCreate.
 */
package com.selvanor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.SettingsResponse;
import com.selvanor.app.ui.WebViewContainer;
import com.selvanor.app.ui.account.SettingsShareDialog;
import com.selvanor.app.ui.onboarding.OnboardingActivity;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

/**
 * Settings tab: the push notifications switch, and one entry for each screen reached from here
 * (language, help, suggest a contest, invite friends, terms, privacy) plus log out.
 */
public class SettingsFragment extends Fragment {
    private SwitchCompat mSwitchPush;
    /**
     * Created in onCreate, so it already exists when onViewCreated starts the first request.
     */
    private UserRemoteRepository mUserRemoteRepository;

    /**
     * Kept so the switch can be set from a server answer without sending that value back.
     */
    private CompoundButton.OnCheckedChangeListener mPushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updatePushSetting(isChecked);
        }
    };

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserRemoteRepository = new UserRemoteRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwitchPush = (SwitchCompat) view.findViewById(R.id.main_switch_push);
        // Must run after mSwitchPush is assigned, because initListeners attaches mPushListener to
        // it.
        initListeners(view);
        ViewUtil.adjustViewsToSysBars(view);
        // The fetch starts only after the listener is attached, which is safe because
        // setPushSwitch detaches it while applying the answer.
        retrievePushSetting();
    }

    private void initListeners(View view) {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener serves every row, and it picks the action by view id; an id
                // not listed here does nothing.
                switch (v.getId()) {
                    case R.id.main_tv_language:
                        startActivity(new Intent(getContext(), LanguageActivity.class));
                        break;
                    case R.id.main_tv_help:
                        startActivity(new Intent(getContext(), HelpActivity.class));
                        break;
                    case R.id.main_tv_suggest_contest:
                        startActivity(new Intent(getContext(), SuggestContestActivity.class));
                        break;
                    case R.id.main_tv_invite_friends:
                        // Shown with this fragment's manager under the dialog's TAG.
                        SettingsShareDialog.newInstance(getString(R.string.main_settings_invite_friends),
                                getString(R.string.main_settings_invite_subtitle))
                                .show(getFragmentManager(), SettingsShareDialog.TAG);
                        break;
                    case R.id.main_tv_terms:
                        openWebPage(Constants.URL_TERMS_OF_USE);
                        break;
                    case R.id.main_tv_privacy:
                        openWebPage(Constants.URL_PRIVACY_POLICY);
                        break;
                    case R.id.main_tv_log_out:
                        logout();
                        break;
                }
            }
        };

        view.findViewById(R.id.main_tv_language).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_help).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_suggest_contest).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_invite_friends).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_terms).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_privacy).setOnClickListener(buttonListener);
        view.findViewById(R.id.main_tv_log_out).setOnClickListener(buttonListener);
        mSwitchPush.setOnCheckedChangeListener(mPushListener);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getContext(), WebViewContainer.class);
        // WebViewContainer reads the address to load from this extra.
        intent.putExtra(Constants.EXTRA_WEB_VIEW_URL, url);
        startActivity(intent);
    }

    /**
     * The switch shows the server's value once it arrives; until then, or if the request fails, it
     * keeps its layout default.
     */
    private void retrievePushSetting() {
        mUserRemoteRepository.getSettings(new OnResponseCallback<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse response) {
                // The answer can arrive after the view is destroyed; then there is no switch to
                // update and the answer is dropped.
                if (getView() != null) {
                    // A missing (null) value counts as off.
                    setPushSwitch(Boolean.TRUE.equals(response.getPushEnabled()));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the new value. The switch then shows what the server stored, or goes back to the old
     * value when the request fails.
     */
    private void updatePushSetting(final boolean pushEnabled) {
        mUserRemoteRepository.updateSettings(pushEnabled, new OnResponseCallback<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse response) {
                boolean storedValue = Boolean.TRUE.equals(response.getPushEnabled());
                // Analytics records the value the server stored, not the one requested.
                MixpanelUtil.push(storedValue);
                if (getView() != null) {
                    setPushSwitch(storedValue);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (getView() != null) {
                    // The listener only fires on a change, so the value before the tap is the
                    // opposite of the requested one. For example, a tap that turns the switch on
                    // and then fails sets it back to off.
                    setPushSwitch(!pushEnabled);
                    Dialogs.simpleDialog(getContext(), e.getMessage());
                }
            }
        });
    }

    private void setPushSwitch(boolean checked) {
        // Without this, setChecked would call mPushListener and send the value just received as a
        // new update request.
        mSwitchPush.setOnCheckedChangeListener(null);
        mSwitchPush.setChecked(checked);
        mSwitchPush.setOnCheckedChangeListener(mPushListener);
    }

    /**
     * Clears the stored session (the whole preferences file) and starts onboarding in a new task,
     * the way MainActivity sends a logged-out user there.
     */
    private void logout() {
        MixpanelUtil.logout();
        WelmelioUtil.logout();
        FamousPrefsManager.clearLoggedInStatus();
        Intent onboardingIntent = new Intent(getContext(), OnboardingActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing back stack, so Back from
        // onboarding cannot return to this logged-in screen.
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(onboardingIntent);
    }
}
