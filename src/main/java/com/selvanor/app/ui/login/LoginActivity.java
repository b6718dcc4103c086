/*
 * Shows an email-and-password sign-in screen, checks both fields locally, and calls
 * AccountManager.login only when they pass. onCreate binds the views and one shared click listener
 * that routes taps by view id to login, password reset, or the terms and privacy web pages. On
 * success the returned Account is stored, analytics events are recorded, and MainActivity replaces
 * the whole task. On failure the spinner is hidden and the exception message is shown in a dialog.
 * mEmail and mPassword hold the last submitted input, so the asynchronous callback can reuse the
 * email.
 */
package com.selvanor.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.WebViewContainer;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class LoginActivity extends BaseInputActivity {

    private TextInputLayout mInputEmail;
    private TextInputLayout mInputPassword;
    private TextView mTvForgotPassword;
    private TextView mTvLogin;
    private TextView mPrivacyPolicy;
    private TextView mTermsOfUse;
    private TextView mTvWelcome;
    private ToolbarWidget mToolbar;
    private View mProgressBar;
    private String mEmail;
    private String mPassword;

    /**
     * initView must run before initListeners and the toolbar calls, because both use the view
     * fields it fills; in the other order they would be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListeners();
        mToolbar.setResources(R.drawable.btn_back, getString(R.string.login));
        mToolbar.goBackActivity(this);
        mTvWelcome.getPaint().setShader(TextGradient.setPurpleText(mTvWelcome, this));
        MixpanelUtil.pageLoaded("Login");

    }

    private void initView() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mTvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        mProgressBar = findViewById(R.id.progress_default);
        mInputEmail = (TextInputLayout) findViewById(R.id.input_email);
        mInputPassword = (TextInputLayout) findViewById(R.id.input_password);
    }

    private void initListeners() {
        // One listener serves all four clickable views and picks the action by view id, so a new
        // button needs both a case here and a setOnClickListener call below.
        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_login:
                        performLogin();
                        break;
                    case R.id.tv_forgot_password:
                        openForgotPasswordScreen();
                        break;
                    case R.id.tv_terms_of_use:
                        openTermsOfUse();
                        break;
                    case R.id.tv_privacy_policy:
                        openPrivacyPolicy();
                        break;
                    default:
                        break;
                }
            }
        };
        mTvLogin.setOnClickListener(buttonListener);
        mTvForgotPassword.setOnClickListener(buttonListener);
        findViewById(R.id.tv_terms_of_use).setOnClickListener(buttonListener);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(buttonListener);
    }

    private void openForgotPasswordScreen() {
        Intent intentPassword = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intentPassword);
    }

    /**
     * The current text is copied into mEmail and mPassword before validating, so validateFields
     * checks exactly what would be sent; nothing is sent when validation fails.
     */
    private void performLogin() {
        mEmail = mInputEmail.getEditText().getText().toString();
        mPassword = mInputPassword.getEditText().getText().toString();
        if (validateFields()) {
            Utils.hideKeyboardActivity(this);
            mProgressBar.setVisibility(View.VISIBLE);
            AccountManager accountManager = new AccountManager();
            // The spinner shown above stays visible until one of the two callback branches hides
            // it.
            accountManager.login(mEmail, mPassword, new OnResponseCallback<Account>() {
                @Override
                public void onSuccess(Account response) {
                    // The account is stored before login() sets the logged-in flag and starts
                    // MainActivity.
                    FamousPrefsManager.saveCurrentUser(response);
                    mProgressBar.setVisibility(View.GONE);
                    // Uses the email the user typed, not the one on the returned Account.
                    WelmelioUtil.login(mEmail, null, null);
                    MixpanelUtil.login("email and password");
                    login();
                }

                @Override
                public void onFailure(Exception e) {
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(LoginActivity.this, e.getMessage());
                }
            });
        }
    }

    private void openTermsOfUse() {
        Intent intentTerms = new Intent(LoginActivity.this, WebViewContainer.class);
        intentTerms.putExtra(Constants.EXTRA_WEB_VIEW_URL, getResources().getString(R.string.terms_of_use_url));
        startActivity(intentTerms);
    }

    private void openPrivacyPolicy() {
        Intent intentTerms = new Intent(LoginActivity.this, WebViewContainer.class);
        intentTerms.putExtra(Constants.EXTRA_WEB_VIEW_URL, getResources().getString(R.string.privacy_policy_url));
        startActivity(intentTerms);
    }

    /**
     * Clears old errors first, then checks in a fixed order and stops at the first failure, so at
     * most one field shows an error. An empty email with an empty password marks only the email
     * field. "abc" with an empty password marks only the password field, because emptiness is
     * checked before format. "a@b" with password "x" fails the pattern, which needs a dot in the
     * domain.
     */
    private boolean validateFields() {
        mInputEmail.setError(null);
        mInputPassword.setError(null);
        boolean valid = false;
        if (TextUtils.isEmpty(mEmail)) {
            mInputEmail.requestFocus();
            mInputEmail.setError(getString(R.string.error_email));
        } else if (TextUtils.isEmpty(mPassword)) {
            mInputPassword.requestFocus();
            mInputPassword.setError(getString(R.string.error_password));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            // A format error marks the field but does not move focus, unlike the two empty checks.
            mInputEmail.setError(getString(R.string.valid_email));
        } else {
            valid = true;
        }
        return valid;
    }

    private void login() {
        Intent intentLogin = new Intent(LoginActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, this one included, so
        // Back from MainActivity does not return to the login screen.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        FamousPrefsManager.setLoggedInStatus(true);
        startActivity(intentLogin);
    }
}
