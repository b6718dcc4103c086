/*
 * Shows the last onboarding page, with an optional profile image, name and title, and offers three
 * ways to continue: Facebook, Twitter or email. Facebook clears any current Facebook session and
 * starts a new login asking for the email permission. Twitter authorizes through
 * TwitterAuthClient, keeps the returned token, secret and user name in fields, then sends them
 * through AccountManager to get an Account. When that succeeds, the account is saved, analytics
 * are recorded and MainActivity opens as a fresh task. Email opens a two-button dialog that leads
 * to the sign-up or log-in screen.
 */
package com.selvanor.app.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.login.LoginActivity;
import com.selvanor.app.ui.login.SignUpActivity;
import com.selvanor.app.ui.widget.CancelDialog;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelSignUp;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.siyamed.shapeimageview.StarImageView;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

public class OnboardingThirdFragment extends Fragment {

    private static final String TAG = OnboardingThirdFragment.class.getSimpleName();

    /**
     * These indices must match the order of the labels passed to CancelDialog.newInstance in
     * showSignUpOrLogInDialog(): sign-up first, log-in second.
     */
    private static final int BUTTON_SIGN_UP = 0;
    private static final int BUTTON_LOG_IN = 1;

    private TextView mTvFacebook;
    private TextView mTvTwitter;
    private TextView mTvEmail;
    private TextView mTvTerms;
    private TextView mTvName;
    private TextView mTvTitle;
    private View mProgressBar;

    private StarImageView mSivProfile;

    /**
     * Set by the Twitter authorization callback and read by connectWithTwitter, which runs only
     * after the success handler has filled all three.
     */
    private String mUsername;
    private String mToken;
    private String mSecret;

    /**
     * Replaced with a new client on every Twitter tap; being static, the same reference is shared
     * by every instance of this fragment.
     */
    public static TwitterAuthClient mAuthClient;

    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();

    /**
     * Packs the profile image address, name and title into the arguments read by
     * setOnboardingData; a null or empty value leaves that view with its layout content.
     */
    public static Fragment newInstance(String image, String name, String title) {
        OnboardingThirdFragment onboardingThirdFragment = new OnboardingThirdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_IMAGE_ID, image);
        bundle.putString(Constants.KEY_NAME_ID, name);
        bundle.putString(Constants.KEY_TITLE_ID, title);
        onboardingThirdFragment.setArguments(bundle);
        return onboardingThirdFragment;
    }

    /**
     * Creates the fragment with no arguments, so setOnboardingData gets a null Bundle and leaves
     * the profile views untouched.
     */
    public static Fragment newInstance() {
        return new OnboardingThirdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_third, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the listeners, the onboarding data and the terms text
        // all use the view fields it assigns.
        initViews(view);
        initListeners();

        setOnboardingData();
        // add terms of use
        mTvTerms.setText(TermsAndPrivacySpannable.setupSpannable(getContext(), Constants.ONBOARDING));
        // Without LinkMovementMethod the ClickableSpans in the terms text would not react to taps.
        mTvTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // tracking
        MixpanelUtil.pageLoaded("Third onboarding");
    }

    private void initViews(View view) {
        mTvFacebook = (TextView)view.findViewById(R.id.tv_facebook);
        mTvTwitter = (TextView)view.findViewById(R.id.tv_twitter);
        mTvEmail = (TextView)view.findViewById(R.id.tv_email);
        mTvTerms = (TextView)view.findViewById(R.id.tv_terms);
        mProgressBar = view.findViewById(R.id.progress_default);
        mSivProfile = (StarImageView) view.findViewById(R.id.siv_profile);
        mTvName = (TextView) view.findViewById(R.id.tv_name_profile);
        mTvTitle = (TextView) view.findViewById(R.id.tv_party);
    }

    private void initListeners() {
        // A single listener serves all three buttons and picks the action by the id of the tapped
        // view.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_facebook:
                        // Any current Facebook session is ended first, so the login below always
                        // starts with no stored session.
                        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                        if (fbAccessToken != null)
                            LoginManager.getInstance().logOut();
                        // The platform name is stored before the login starts, so it is already
                        // set when the login result arrives.
                        FamousPrefsManager.setPlatformName(Constants.FACEBOOK_PLATFORM);

                        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                                Arrays.asList("email"));
                        // The Facebook registration event is sent to AppsFlyer when the button is
                        // tapped, not after the login finishes.
                        appsFlyerUtil.facebookReg(getContext());
                        break;
                    case R.id.tv_twitter:
                        FamousPrefsManager.setPlatformName(Constants.TWITTER_PLATFORM);
                        getTwitterData();
                        break;
                    case R.id.tv_email:
                        showSignUpOrLogInDialog();
                        break;
                }
            }
        };
        mTvFacebook.setOnClickListener(buttonListener);
        mTvTwitter.setOnClickListener(buttonListener);
        mTvEmail.setOnClickListener(buttonListener);
    }

    private void getTwitterData() {
        mAuthClient = new TwitterAuthClient();

        mAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Token and secret come from the session's auth token and the user name from the
                // session itself; all three are needed by the server request.
                mSecret = result.data.getAuthToken().secret;
                mToken = result.data.getAuthToken().token;
                mUsername = result.data.getUserName();

                connectWithTwitter();
            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    private void connectWithTwitter() {
        // The progress view is shown before the request and hidden on both success and failure.
        mProgressBar.setVisibility(View.VISIBLE);
        AccountManager accountManager = new AccountManager();
        accountManager.twitterHandler(mToken, mSecret, mUsername, new
                OnResponseCallback<Account>() {
                    @Override
                    public void onSuccess(Account response) {
                        // The account is saved and analytics are recorded before login(), so the
                        // preferences already hold the user when MainActivity starts.
                        FamousPrefsManager.saveCurrentUser(response);

                        mProgressBar.setVisibility(View.GONE);

                        appsFlyerUtil.twitterReg(getContext());
                        addAnalyticsRegisterEventsAndAttributes(response);

                        login();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        // The exception's own message is shown as the dialog text.
                        Dialogs.simpleDialog(getContext(), e.getMessage());
                    }
                });
    }

    private void addAnalyticsRegisterEventsAndAttributes(Account response) {
        String email = response.getEmail();
        //welmelio
        WelmelioUtil.login(email, null, response.getId());
        WelmelioUtil.addRegisterEvent(response.getUsername(), email);

        //mixpanel
        MixpanelSignUp mixpanelSignUp = new MixpanelSignUp();
        mixpanelSignUp.setEmail(email);
        mixpanelSignUp.setRegistrationMethod("twitter");
        // Gender is sent as an empty string, and both the registration method and the account type
        // are fixed to "twitter".
        mixpanelSignUp.setGender("");
        mixpanelSignUp.setAccountType("twitter");
        MixpanelUtil.signUp(mixpanelSignUp);
        MixpanelUtil.login("twitter");
    }

    private void login() {
        Intent intentLogin = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the onboarding and login screens from the
        // stack, so Back from MainActivity does not return here.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The logged-in flag is written before the activity starts, so MainActivity sees the flag
        // already set.
        FamousPrefsManager.setLoggedInStatus(true);
        startActivity(intentLogin);
    }

    private void setOnboardingData() {
        // This is null when the fragment was made with the no-argument newInstance().
        Bundle arg = getArguments();
        if (arg != null) {
            String image = arg.getString(Constants.KEY_IMAGE_ID);
            // Picasso loads the image asynchronously into the star-shaped view; an empty address
            // skips loading completely.
            if (!TextUtils.isEmpty(image))
                Picasso.with(getContext()).load(image).into(mSivProfile);
            String name = arg.getString(Constants.KEY_NAME_ID);
            if (!TextUtils.isEmpty(name))
                mTvName.setText(name);
            String title = arg.getString(Constants.KEY_TITLE_ID);
            if (!TextUtils.isEmpty(title))
                mTvTitle.setText(title);
        }
    }

    private void showSignUpOrLogInDialog() {
        // The order of the labels sets the button indices: sign-up is 0 and log-in is 1, matching
        // BUTTON_SIGN_UP and BUTTON_LOG_IN.
        final CancelDialog cancelDialog =
                CancelDialog.newInstance(new String[]{getString(R.string.dialog_sign_up), getString(R.string.dialog_log_in)});
        cancelDialog.setActionListener(new CancelDialog.ActionListener() {

            @Override
            public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
                switch (buttonIndex) {
                    case BUTTON_SIGN_UP:
                        dialog.dismiss();
                        Intent intentSignUp = new Intent(getContext(), SignUpActivity.class);
                        startActivity(intentSignUp);
                        break;
                    case BUTTON_LOG_IN:
                        dialog.dismiss();
                        Intent intentLogin = new Intent(getContext(), LoginActivity.class);
                        startActivity(intentLogin);
                        break;

                }
            }

            @Override
            public void onCancelClick(CancelDialog dialog, View button) {
                // Cancel only closes the dialog and the user stays on this page.
                dialog.dismiss();
            }
        });

        // The dialog is added under CancelDialog.TAG through this fragment's fragment manager.
        cancelDialog.show(getFragmentManager(), CancelDialog.TAG);
    }

}
