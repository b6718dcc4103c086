/*
 * Runs the onboarding screen: a three-page pager, Facebook sign-in and AppsFlyer setup. A local
 * broadcast of Constants.ACTION_CONNECT_FACEBOOK starts a fresh Facebook login, and its result
 * comes back through onActivityResult into mCallbackManager and then onSuccess. onSuccess then
 * asks the Graph API for profile fields and passes them to connectWithFacebook. That method logs
 * in through AccountManager and then opens MainActivity, SetUsernameActivity, a LoginActivity
 * prompt or an error dialog. Two independent remote calls fill the first two pager pages, with
 * string resources used when a call fails.
 */
package com.selvanor.app.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.remoteRepositories.OnboardingRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.OnboardingResponse;
import com.selvanor.app.dal.webServices.dto.OnboardingStep;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.login.LoginActivity;
import com.selvanor.app.ui.login.SetUsernameActivity;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingActivity extends BaseActivity implements FacebookCallback<LoginResult> {

    private static final String APPS_FLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final int PERMISSION_REQUEST = 0;
    /**
     * Server error code compared against WebApiException.getErrorCode() in connectWithFacebook; it
     * leads to the prompt that opens LoginActivity.
     */
    private static final int LOGIN_STATUS_ACCOUNT_CREATED_WITH_PASSWORD = 523;
    private static final String KEY_FB_FIELDS_SEPARATOR = ",";
    private static final String KEY_FB_FIRST_NAME = "first_name";
    private static final String KEY_FB_LAST_NAME = "last_name";
    /**
     * Matched as a substring of the failure message rather than as an error code, so this branch
     * depends on the exact server text.
     */
    private static final String LOGIN_STATUS_USER_NOT_FOUND = "User not found.";
    public static final String KEY_FB_EMAIL = "email";
    public static final String KEY_FB_GENDER = "gender";

    private OnboardingPagerAdapter mOnboardingPagerAdapter;
    private CircleIndicator mCircleIndicator;
    /**
     * Created in setFacebookCallback during onCreate. onActivityResult feeds Facebook results to
     * it only when the saved platform name is Facebook.
     */
    public CallbackManager mCallbackManager;
    private View mProgressBar;

    private static final int BUTTON_SIGN_UP = 0;
    private static final int BUTTON_LOG_IN = 1;

    /**
     * Logging out first clears any current Facebook session, so the access token used in onSuccess
     * comes from the login started here.
     */
    private final BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginManager.getInstance().logOut();
            getFacebookData();
        }
    };

    private ViewPager mPagerOnboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);


        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // mFacebookReceiver.
        IntentFilter filter = new IntentFilter(Constants.ACTION_CONNECT_FACEBOOK);
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookReceiver,
                filter);

        initViews();
        setFacebookCallback();
        // The adapter must exist before getOnboardingData1 and getOnboardingData2 run, because
        // their callbacks write into it.
        mOnboardingPagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        mPagerOnboarding.setAdapter(mOnboardingPagerAdapter);
        mCircleIndicator.setViewPager(mPagerOnboarding);

        // The two requests are independent and may finish in either order. Each one fills one page
        // and calls notifyDataSetChanged, and the adapter then rebuilds the pages with the new
        // arguments.
        getOnboardingData1();
        getOnboardingData2();
        // AppsFlyer starts only if both permissions were already granted at creation. Otherwise
        // checkPermissions requests them, and AppsFlyer is not started on this launch.
        if (checkPermissions()) {
            initAppsFlyer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, so it stays until the activity is destroyed
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);
    }


    private void initViews() {
        mPagerOnboarding = (ViewPager) findViewById(R.id.pager_onboarding);
        mCircleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        mProgressBar = findViewById(R.id.progress_default);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by the saved platform name. Facebook results go to mCallbackManager,
        // which calls back into onSuccess, onCancel or onError. Twitter results go to the static
        // auth client held by OnboardingThirdFragment.
        if (Constants.FACEBOOK_PLATFORM.equals(FamousPrefsManager.getPlatformName())) {

            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (Constants.TWITTER_PLATFORM.equals(FamousPrefsManager.getPlatformName())) {
            OnboardingThirdFragment.mAuthClient.onActivityResult(requestCode, resultCode, data);

        }
    }


    private void getFacebookData() {
        // Only the email read permission is requested here; onSuccess then asks for the name and
        // gender fields as well.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(KEY_FB_EMAIL));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token is captured now because the Graph callback runs later and connectWithFacebook
        // needs it.
        final String facebookToken = loginResult.getAccessToken().getToken();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        FacebookRequestError error = response.getError();
                        try {
                            // When the response carries an error, nothing happens and no progress
                            // indicator has been shown yet. A missing email or name throws
                            // JSONException, which is printed and ends the flow. A missing gender
                            // only leaves gender as an empty string.
                            if (error == null) {
                                final String email = object.getString(KEY_FB_EMAIL);
                                final String firstName = object.getString(KEY_FB_FIRST_NAME);
                                final String lastName = object.getString(KEY_FB_LAST_NAME);
                                String gender = "";
                                try {
                                    gender = object.getString(KEY_FB_GENDER);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connectWithFacebook(email, firstName, lastName, facebookToken, gender);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Builds the field list "email,first_name,last_name,gender".
        parameters.putString("fields", KEY_FB_EMAIL + KEY_FB_FIELDS_SEPARATOR + KEY_FB_FIRST_NAME + KEY_FB_FIELDS_SEPARATOR + KEY_FB_LAST_NAME + KEY_FB_FIELDS_SEPARATOR + KEY_FB_GENDER);
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        Dialogs.simpleDialog(OnboardingActivity.this, getString(R.string.general_error));
    }

    private void setFacebookCallback() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    private void connectWithFacebook(final String email, final String firstName, final String lastName, final String facebookToken, final String gender) {
        // The progress view stays visible until one of the two callbacks hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        AccountManager accountManager = new AccountManager();
        accountManager.facebookLogin(email, facebookToken, new OnResponseCallback<Account>() {
            @Override
            public void onSuccess(Account response) {
                mProgressBar.setVisibility(View.GONE);
                FamousPrefsManager.saveCurrentUser(response);
                addLoginEventToAnalytics(response, response.getUsername(), gender);
                login();
            }

            @Override
            public void onFailure(Exception e) {
                mProgressBar.setVisibility(View.GONE);
                // The checks run in order: first the not-found message, then the password-account
                // error code, and otherwise a dialog showing the raw message.
                if (e.getMessage().contains(LOGIN_STATUS_USER_NOT_FOUND)) {
                    // A Facebook user with no account yet continues sign-up with all profile data
                    // and the token.
                    SetUsernameActivity.newInstance(OnboardingActivity.this, email, firstName, lastName, facebookToken, gender);
                } else if (e instanceof WebApiException && ((WebApiException) e).getErrorCode() == LOGIN_STATUS_ACCOUNT_CREATED_WITH_PASSWORD) {
                    Dialogs.simpleActionDialog(OnboardingActivity.this, getString(R.string.account_with_password_exists),
                            new OnReturnCallback<Boolean>() {
                                @Override
                                public void onReturn(Boolean returnValue) {
                                    // onReturn ignores returnValue, so any result from the dialog
                                    // opens LoginActivity.
                                    Intent intentLogin = new Intent(OnboardingActivity.this, LoginActivity.class);
                                    startActivity(intentLogin);
                                }
                            });
                } else {
                    Dialogs.simpleDialog(OnboardingActivity.this, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the email and id to Welmelio and the "facebook" label to Mixpanel.
     */
    private void addLoginEventToAnalytics(Account account, String username, String gender) {
        String userEmail = account.getEmail();
        WelmelioUtil.login(userEmail, account.getId(), null);
        MixpanelUtil.login("facebook");
    }

    private void login() {
        Intent intentLogin = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes onboarding and any earlier activities from the
        // back stack. Back from MainActivity therefore does not return here. The logged-in flag is
        // saved before the activity starts.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        FamousPrefsManager.setLoggedInStatus(true);
        startActivity(intentLogin);
    }

    private void getOnboardingData1() {
        final OnboardingRemoteRepository onboardingRemoteRepository = new OnboardingRemoteRepository();
        onboardingRemoteRepository.getOnboarding(new OnResponseCallback<OnboardingResponse>() {
            @Override
            public void onSuccess(OnboardingResponse response) {
                // The response needs at least one step, and that user needs at least one picture
                // URI. If not, get(0) throws inside onSuccess and the onFailure fallback is not
                // used. The title is a fixed string, not taken from the response.
                OnboardingStep onboardingStep = response.getOnboardingSteps().get(0);
                UserResponse userOnboarding = onboardingStep.getUser();
                mOnboardingPagerAdapter.setOnboardingData1(userOnboarding.getPicturesUris().get(0), onboardingStep.getUser().getFullName(), "I woke up like this");
                mOnboardingPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                // With a null picture the fragment skips the image load, so the layout's default
                // image remains.
                mOnboardingPagerAdapter.setOnboardingData1(null, getString(R.string.onboarding_first_mock_name), getString(R.string.onboarding_first_mock_contest));
                mOnboardingPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getOnboardingData2() {
        final OnboardingRemoteRepository onboardingRemoteRepository = new OnboardingRemoteRepository();
        onboardingRemoteRepository.getOnboarding(new OnResponseCallback<OnboardingResponse>() {
            @Override
            public void onSuccess(OnboardingResponse response) {
                // Takes the second step, so this page needs at least two steps in the response.
                OnboardingStep onboardingStep = response.getOnboardingSteps().get(1);
                UserResponse userOnboarding = onboardingStep.getUser();
                mOnboardingPagerAdapter.setOnboardingData2(userOnboarding.getPicturesUris().get(0), onboardingStep.getUser().getFullName(), "Bad hair day");
                mOnboardingPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                mOnboardingPagerAdapter.setOnboardingData2(null, getString(R.string.onboarding_second_mock_name), getString(R.string.onboarding_second_mock_contest));
                mOnboardingPagerAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Returns true only when READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are both granted. If
     * either one is missing, it requests both on API 23 and above and returns false. Below API 23
     * it returns false without requesting anything.
     */
    private boolean checkPermissions() {
        boolean permissionsGranted = true;

        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
            }
            permissionsGranted = false;
        }
        return permissionsGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                // Only READ_PHONE_STATE is rechecked, and grantResults is not read. A grant logs
                // page views for both onboarding pages. AppsFlyer is not started from this path.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    MixpanelUtil.pageLoaded("First onboarding");
                    MixpanelUtil.pageLoaded("Second onboarding");
                }
                return;
            }
        }

        // Other request codes are left to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initAppsFlyer() {
        // Reached only after checkPermissions confirmed READ_PHONE_STATE, which getDeviceId
        // requires. Both device identifiers are handed to AppsFlyer before startTracking.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiId = telephonyManager.getDeviceId();
        AppsFlyerLib.getInstance().setImeiData(imeiId);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), APPS_FLYER_DEV_KEY);
    }
}
