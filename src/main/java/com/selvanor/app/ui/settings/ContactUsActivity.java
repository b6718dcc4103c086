/*
 * Collects an email address and a message, checks that neither is empty, and sends them through
 * AccountRemoteRepository.contactUs while a progress view is shown. A tap on send copies both
 * inputs into mEmail and mMessage, validateFields checks those copies, and only then does the
 * request go out. Its callback hides the progress view and shows a dialog with either the success
 * string or the exception message.
 */
package com.selvanor.app.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.AccountRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class ContactUsActivity extends BaseInputActivity {
    private TextView mTvContactTitle;
    private TextView mTvSend;
    private TextInputLayout mInputEmail;
    private EditText mEtMessage;
    private View mProgressBar;
    private ImageView mIvBack;
    /**
     * Copies of the inputs taken by sendMessage; validateFields reads these rather than the views,
     * so they must be filled first.
     */
    private String mEmail;
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initViews();
        initListeners();
        // The shader comes from TextGradient for this title view and is set on its paint, so it
        // colours the text the view draws.
        mTvContactTitle.getPaint().setShader(TextGradient.setPurpleText(mTvContactTitle, this));
        // Track the page on MixPanel
        MixpanelUtil.pageLoaded("Help us to improve");
    }

    private void initViews() {
        mTvContactTitle = ( TextView ) findViewById(R.id.tv_contact_title);
        mTvSend = ( TextView ) findViewById(R.id.tv_send);
        mInputEmail = ( TextInputLayout ) findViewById(R.id.input_email);
        mEtMessage = ( EditText ) findViewById(R.id.et_contact);
        mProgressBar = findViewById(R.id.progress_default);
        mIvBack = ( ImageView ) findViewById(R.id.iv_back);
    }

    private void initListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // One listener serves both clickable views and dispatches on the view id; any
                // other id does nothing.
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_send:
                        sendMessage();
                        break;
                }
            }
        };

        mIvBack.setOnClickListener(buttonListener);
        mTvSend.setOnClickListener(buttonListener);
    }

    @Override
    public void adaptTransparentBars() {
        // FLAG_LAYOUT_NO_LIMITS, applied from KitKat up, lets the window lay out beyond the screen
        // bounds so content can sit under the system bars; older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void sendMessage() {
        mEmail = mInputEmail.getEditText().getText().toString();
        mMessage = mEtMessage.getText().toString();
        // The keyboard, the progress view and the request are touched only after validation
        // passes; otherwise the field error set by validateFields is all the user sees.
        if (validateFields()) {
            Utils.hideKeyboardActivity(this);
            mProgressBar.setVisibility(View.VISIBLE);
            AccountRemoteRepository accountRemoteRepository = new AccountRemoteRepository();
            accountRemoteRepository.contactUs(mEmail, mMessage, new OnResponseCallback<String>() {
                @Override
                public void onSuccess(final String response) {
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(ContactUsActivity.this,
                                         getString(R.string.contact_us_success_message));
                    // Both inputs are emptied only after a successful send, so a failed send keeps
                    // the user's text for another try.
                    mInputEmail.getEditText().setText("");
                    mEtMessage.setText("");
                }

                @Override
                public void onFailure(final Exception e) {
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(ContactUsActivity.this, e.getMessage());
                }
            });
        }
    }

    private boolean validateFields() {
        boolean isValidFields = false;
        mInputEmail.setError(null);
        mEtMessage.setError(null);
        if (TextUtils.isEmpty(mEmail)) {
            mInputEmail.requestFocus();
            mInputEmail.setError(getString(R.string.error_email));
        } else if (TextUtils.isEmpty(mMessage)) {
            mEtMessage.requestFocus();
            mEtMessage.setError(getString(R.string.error_required_field));
        } else {
            isValidFields = true;
        }
        return isValidFields;
    }
}
