/*
 * Screen where a user enters an email address to request a password reset, with a link to sign-up.
 * onCreate inflates the layout, looks up the views, attaches one click listener to both text
 * buttons, and sets up the toolbar's back action and the gradient on the welcome text. Tapping
 * tv_login reads and validates the email, then calls AccountRemoteRepository.forgotPassword with a
 * progress view shown until the callback runs. Success shows a confirmation dialog and clears the
 * field, and any failure shows the user-not-found message.
 */
package com.selvanor.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.AccountRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.Utils;

public class ForgotPassordActivity extends BaseActivity {

    private View mProgressBar;
    private TextInputLayout mInputEmail;
    private TextView mTvSignUp;
    private TextView mTvWelcome;
    private TextView mTvLogin;
    private String mEmail;


    private ToolbarWidget mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_passord);
        initView();
        initListeners();
        mToolbar.setResources(R.drawable.btn_back, getString(R.string.toolbar_forgot_password));
        mToolbar.goBackActivity(this);
        // The shader from TextGradient is set on the text paint, so the welcome text is drawn with
        // a gradient.
        mTvWelcome.getPaint().setShader(TextGradient.setPurpleText(mTvWelcome, this));
    }
    private void initView() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mProgressBar = findViewById(R.id.progress_default);
        mInputEmail = (TextInputLayout) findViewById(R.id.input_email);
        mTvSignUp = (TextView) findViewById(R.id.tv_sign_up);
    }



    private void initListeners() {
        // One listener serves both text views and dispatches on the clicked view's id; an id with
        // no case is ignored.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_sign_up:
                        openSignUpScreen();
                        break;
                    // Here tv_login submits the reset request rather than opening a login.
                    case R.id.tv_login:
                        performPasswordReset();
                        break;
                }
            }
        };

        mTvLogin.setOnClickListener(buttonListener);
        mTvSignUp.setOnClickListener(buttonListener);
    }

    private void openSignUpScreen() {
        Intent intentPassword = new Intent(ForgotPassordActivity.this, SignUpActivity.class);
        startActivity(intentPassword);
    }

    private void performPasswordReset() {
        // The email goes into mEmail before validation because validateFields checks that field,
        // not the input view.
        mEmail = mInputEmail.getEditText().getText().toString();
        if (validateFields()) {
            Utils.hideKeyboardActivity(this);
            mProgressBar.setVisibility(View.VISIBLE);
            AccountRemoteRepository accountRemoteRepository =
                    new AccountRemoteRepository();
            accountRemoteRepository.forgotPassword(mEmail, new OnResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // Both callbacks hide the progress view before showing their dialog.
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(ForgotPassordActivity.this, getString(R.string.forgot_password_success_message));
                    mInputEmail.getEditText().setText("");
                }

                @Override
                public void onFailure(Exception e) {
                    mProgressBar.setVisibility(View.GONE);
                    // Every failure type, network errors included, shows the user-not-found
                    // message.
                    Dialogs.simpleDialog(ForgotPassordActivity.this, getString(R.string.user_not_found));
                }
            });
        }
    }



    private boolean validateFields() {
        boolean valid = true;
        // Clearing the error first removes a message left from an earlier attempt; empty or null
        // text then moves focus to the field and shows the email error.
        mInputEmail.setError(null);

        if (TextUtils.isEmpty(mEmail)) {
            mInputEmail.requestFocus();
            mInputEmail.setError(getString(R.string.error_email));
            valid = false;
        }
        return valid;
    }
}
