/*
 * Validates three text inputs locally, then registers the account through AccountManager with an
 * asynchronous callback. onCreate builds the views and wires one click listener; a tap on the
 * sign-up text runs performSignUp, which reads the inputs into fields, validates them, shows the
 * progress view and calls register. The callback hides the progress view in both outcomes. On
 * success it saves the user, sends the analytics events and opens the main screen; on failure it
 * shows the exception message in a dialog. The mEmail, mUsername and mPassword fields carry the
 * input from the click, through validation, to the success callback.
 */
package com.selvanor.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.onboarding.TermsAndPrivacySpannable;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelSignUp;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

/**
 * Email, username and password sign-up screen. On success it stores the new account and replaces
 * the whole task with the main screen, as LoginActivity does after a login.
 */
public class SignUpActivity extends BaseInputActivity {

    private TextInputLayout mInputEmail;
    private TextInputLayout mInputUsername;
    private TextInputLayout mInputPassword;
    private TextView mTvSignUp;
    private TextView mTvTerms;
    private TextView mTvWelcome;
    private ToolbarWidget mToolbar;
    private View mProgressBar;
    /**
     * Filled on each tap from the input views, so they always hold the text from the latest
     * attempt and not text typed since.
     */
    private String mEmail;
    private String mUsername;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_sign_up);
        initView();
        initListeners();
        mToolbar.setResources(R.drawable.btn_back, getString(R.string.login_toolbar_sign_up));
        mToolbar.goBackActivity(this);
        mTvWelcome.getPaint().setShader(TextGradient.setPurpleText(mTvWelcome, this));
        // The links open the bundled terms and privacy pages.
        mTvTerms.setText(TermsAndPrivacySpannable.setupSpannable(this, Constants.SIGN_UP));
        // LinkMovementMethod lets the link spans in this text react to taps; without it the links
        // are drawn but do nothing.
        mTvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        MixpanelUtil.pageLoaded("Sign Up");
    }

    private void initView() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        mTvTerms = (TextView) findViewById(R.id.tv_terms);
        mProgressBar = findViewById(R.id.progress_default);
        mInputEmail = (TextInputLayout) findViewById(R.id.input_email);
        mInputUsername = (TextInputLayout) findViewById(R.id.input_username);
        mInputPassword = (TextInputLayout) findViewById(R.id.input_password);
    }

    private void initListeners() {
        // The listener switches on the view id, but only tv_sign_up is registered, so the default
        // branch is never taken.
        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_sign_up:
                        performSignUp();
                        break;
                    default:
                        break;
                }
            }
        };
        mTvSignUp.setOnClickListener(buttonListener);
    }

    private void performSignUp() {
        // The inputs are copied into fields before validating, because validateFields and the
        // success callback read the fields, not the views.
        mEmail = mInputEmail.getEditText().getText().toString();
        mUsername = mInputUsername.getEditText().getText().toString();
        mPassword = mInputPassword.getEditText().getText().toString();
        // When validation fails nothing is sent, and the progress view stays hidden; only the
        // first failing field shows an error.
        if (validateFields()) {
            Utils.hideKeyboardActivity(this);
            // The progress view is shown before the request starts, and each callback path hides
            // it again.
            mProgressBar.setVisibility(View.VISIBLE);
            AccountManager accountManager = new AccountManager();
            // The callback runs after the request completes, so the screen stays usable and the
            // fields can change before it returns.
            accountManager.register(mEmail, mUsername, mPassword, new OnResponseCallback<Account>() {
                @Override
                public void onSuccess(Account response) {
                    // The account is saved before the analytics calls, which read the current
                    // user, and before the main screen starts.
                    FamousPrefsManager.saveCurrentUser(response);
                    mProgressBar.setVisibility(View.GONE);
                    addRegisterEventToAnalytics(response);
                    login();
                }

                @Override
                public void onFailure(Exception e) {
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(SignUpActivity.this, e.getMessage());
                }
            });
        }
    }

    /**
     * Checks run in order: empty email, empty username, empty password, then email format. Only
     * the first failure is shown. Old errors are cleared first.
     */
    private boolean validateFields() {
        mInputEmail.setError(null);
        mInputUsername.setError(null);
        mInputPassword.setError(null);
        // The format check comes last, so with email "abc", an empty username and password "x",
        // the username error is shown and the malformed email goes unreported until the username
        // is filled in.
        boolean valid = false;
        if (TextUtils.isEmpty(mEmail)) {
            mInputEmail.requestFocus();
            mInputEmail.setError(getString(R.string.error_email));
        } else if (TextUtils.isEmpty(mUsername)) {
            mInputUsername.requestFocus();
            mInputUsername.setError(getString(R.string.error_username));
        } else if (TextUtils.isEmpty(mPassword)) {
            mInputPassword.requestFocus();
            mInputPassword.setError(getString(R.string.error_password));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            mInputEmail.setError(getString(R.string.valid_email));
        } else {
            valid = true;
        }
        return valid;
    }

    private void addRegisterEventToAnalytics(Account response) {
        String email = response.getEmail();
        // The username comes from the input field and the email from the returned account, so the
        // recorded email is the one the server stored.
        WelmelioUtil.addRegisterEvent(mUsername, email);
        WelmelioUtil.login(email, null, null);
        MixpanelSignUp mixpanelSignUp = new MixpanelSignUp();
        mixpanelSignUp.setEmail(email);
        mixpanelSignUp.setRegistrationMethod(MixpanelUtil.REGISTRATION_METHOD_EMAIL);
        mixpanelSignUp.setGender("");
        mixpanelSignUp.setAccountType(MixpanelUtil.REGISTRATION_METHOD_EMAIL);
        // The sign-up event is sent before the login event, so one registration produces both a
        // sign-up and an email login in the analytics.
        MixpanelUtil.signUp(mixpanelSignUp);
        MixpanelUtil.login(MixpanelUtil.LOGIN_METHOD_EMAIL);
    }

    private void login() {
        Intent intentLogin = new Intent(SignUpActivity.this, MainActivity.class);
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The logged-in flag is stored before the main screen is started, after the user itself
        // was saved in onSuccess.
        FamousPrefsManager.setLoggedInStatus(true);
        startActivity(intentLogin);
    }
}
