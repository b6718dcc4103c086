/*
 * Lets a user who arrived with a third-party token pick a username, then registers them through
 * AccountManager.facebookRegister. newInstance packs the email, names, token and gender into the
 * launch intent. onCreate unpacks them when the token extra is present, shows two suggested names
 * built from first and last name plus a random two-digit number, and wires the continue button. On
 * success the returned Account is stored, sign-up and login analytics are recorded, and
 * MainActivity replaces the task. On failure the error message appears in a dialog.
 */
package com.selvanor.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelSignUp;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.Random;

public class SetUsernameActivity extends BaseInputActivity {

    /**
     * Used as the prefix of every extra key, so the keys are specific to this class.
     */
    public static final String TAG = SetUsernameActivity.class.getSimpleName();

    private static final String EXTRA_EMAIL = TAG + ".EXTRA_EMAIL";
    private static final String EXTRA_FACEBOOK_TOKEN = TAG + ".EXTRA_FACEBOOK_TOKEN";
    private static final String EXTRA_FACEBOOK_GENDER = TAG + ".EXTRA_FACEBOOK_GENDER";
    private static final String EXTRA_FACEBOOK_FIRST_NAME = TAG + ".EXTRA_FACEBOOK_FIRST_NAME";
    private static final String EXTRA_FACEBOOK_LAST_NAME = TAG + ".EXTRA_FACEBOOK_LAST_NAME";

    private AccountManager accountManager;
    private TextInputLayout mInputUsername;
    private TextView mTvWelcome;
    private TextView mTvContinue;
    private TextView mTvRecommendedUsername;
    private ToolbarWidget mToolbar;
    private View mProgressBar;

    private String mUsername;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mFacebookToken = null;
    private String mGender;

    /**
     * Starts the activity instead of returning an instance. Every key is written even when its
     * value is null, so hasExtra(EXTRA_FACEBOOK_TOKEN) in onCreate is true for any launch made
     * here. A null token is still caught later by the null check in performSocialRegister.
     */
    public static void newInstance(Context context, String email, String firstname, String lastName, String facebookToken, String gender) {
        Intent intent = new Intent(context, SetUsernameActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_FACEBOOK_TOKEN, facebookToken);
        intent.putExtra(EXTRA_FACEBOOK_GENDER, gender);
        intent.putExtra(EXTRA_FACEBOOK_FIRST_NAME, firstname);
        intent.putExtra(EXTRA_FACEBOOK_LAST_NAME, lastName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_username);
        accountManager = new AccountManager();
        initView();
        // Email, names and gender are read only in this branch; without the token extra all five
        // fields keep their null defaults.
        if (getIntent().hasExtra(EXTRA_FACEBOOK_TOKEN)) {
            mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
            mFacebookToken = getIntent().getStringExtra(EXTRA_FACEBOOK_TOKEN);
            mGender = getIntent().getStringExtra(EXTRA_FACEBOOK_GENDER);
            mFirstName = getIntent().getStringExtra(EXTRA_FACEBOOK_FIRST_NAME);
            mLastName = getIntent().getStringExtra(EXTRA_FACEBOOK_LAST_NAME);

        }
        // Must run after the extras are read, because it builds text from mFirstName and
        // mLastName.
        setRecommendedUsernames();
        initListeners();
        mToolbar.setResources(R.drawable.btn_back, getString(R.string.toolbar_set_username));
        mToolbar.goBackActivity(this);
        mTvWelcome.getPaint().setShader(TextGradient.setPurpleText(mTvWelcome, this));
        MixpanelUtil.pageLoaded("Choose username");
    }

    private void initView() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvContinue = (TextView) findViewById(R.id.tv_continue_button);
        mTvRecommendedUsername = (TextView) findViewById(R.id.tv_username_recomendations);
        mProgressBar = findViewById(R.id.progress_default);
        mInputUsername = (TextInputLayout) findViewById(R.id.input_username);
    }

    /**
     * Only the continue button is registered, and the switch handles no other id.
     */
    private void initListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_continue_button:
                        performSocialRegister();
                        break;
                }

            }
        };
        mTvContinue.setOnClickListener(buttonListener);
    }

    private void setRecommendedUsernames() {
        // Each suggestion gets its own random suffix, and the two are separated by two spaces. For
        // example, "Ana" and "Lee" could give "Ana Lee37  Ana Lee81".
        String recommendedUsernames = mFirstName + " " + mLastName + randInt();
        recommendedUsernames += "  " + mFirstName + " " + mLastName + randInt();
        mTvRecommendedUsername.setText(recommendedUsernames);
    }

    private void performSocialRegister() {
        // Kept in a field because addRegisterEventToAnalytics sends it after the request
        // completes.
        mUsername = mInputUsername.getEditText().getText().toString();
        if (validateFields()) {
            Utils.hideKeyboardActivity(this);
            mProgressBar.setVisibility(View.VISIBLE);
            // A request is made only when a token was supplied; without one the spinner is hidden
            // again and an error is shown.
            if (mFacebookToken != null) {
                accountManager.facebookRegister(mEmail, mUsername, mFacebookToken, new OnResponseCallback<Account>() {
                    @Override
                    public void onSuccess(Account response) {
                        mProgressBar.setVisibility(View.GONE);
                        FamousPrefsManager.saveCurrentUser(response);
                        // Analytics are recorded before login() clears the task and opens
                        // MainActivity.
                        addRegisterEventToAnalytics(response);
                        login();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        Dialogs.simpleDialog(SetUsernameActivity.this, e.getMessage());
                    }
                });
            } else {
                mProgressBar.setVisibility(View.GONE);
                Dialogs.simpleDialog(this, getString(R.string.general_error));
            }
        }
    }

    /**
     * Only emptiness is checked: TextUtils.isEmpty looks at length alone, so a username of spaces
     * passes here.
     */
    private boolean validateFields() {
        mInputUsername.setError(null);
        boolean validUsername = true;
        if (TextUtils.isEmpty(mUsername)) {
            validUsername = false;
            mInputUsername.requestFocus();
            mInputUsername.setError(getString(R.string.error_username));
        }
        return validUsername;
    }

    private int randInt() {
        // A fresh Random is made on each call. nextInt(90) returns 0 to 89, and adding 10 gives 10
        // to 99, so the suffix always has two digits.
        Random rand = new Random();
        int min = 10, max = 99;
        // Inclusive range [min, max]
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Takes the email from the server's Account rather than mEmail. It logs the register event
     * with the chosen username, then a login carrying the account id. Registration method and
     * account type are both recorded as "facebook".
     */
    private void addRegisterEventToAnalytics(Account response) {
        String email = response.getEmail();
        WelmelioUtil.addRegisterEvent(mUsername, email);
        WelmelioUtil.login(email, response.getId(), null);
        MixpanelSignUp mixpanelSignUp = new MixpanelSignUp();
        mixpanelSignUp.setEmail(email);
        mixpanelSignUp.setRegistrationMethod("facebook");
        mixpanelSignUp.setGender(mGender);
        mixpanelSignUp.setAccountType("facebook");
        MixpanelUtil.signUp(mixpanelSignUp);
        MixpanelUtil.login("facebook");
    }

    private void login() {
        Intent intentLogin = new Intent(this, MainActivity.class);
        // Clears the task so Back from MainActivity cannot reach this screen or the earlier
        // sign-up screens; the logged-in flag is set before the start.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        FamousPrefsManager.setLoggedInStatus(true);
        startActivity(intentLogin);
    }
}
