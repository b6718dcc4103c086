/*
 * Screen where the user types a report about the item named by the launching intent and sends it.
 * The id, resource type and report type come from intent extras and are passed unchanged to
 * UserRemoteRepository.report together with the typed text. Empty text is refused with an error on
 * the field. A successful send clears the field and shows a confirmation dialog that closes the
 * screen; a failure shows the error's message and leaves the text in place.
 */
package com.selvanor.app.ui.contest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.ReportResponse;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.Utils;

public class ReportActivity extends BaseActivity {

    private ImageView mIvClose;
    private TextView mTvSend;
    private EditText mEtReport;
    private String mReport;
    private View mProgressBar;

    private String id;
    private boolean resourceType;
    private int reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Missing extras fall back to null, false and 0.
        id = getIntent().getStringExtra("id");
        resourceType = getIntent().getBooleanExtra("resourceType", false);
        reportType = getIntent().getIntExtra("reportType", 0);

        initViews();
        setListener();
    }

    private void initViews() {

        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mEtReport = (EditText) findViewById(R.id.et_contact);
        mProgressBar = findViewById(R.id.progress_default);
    }

    private void setListener() {

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the close icon and on the send label share this one listener, which
                // tells them apart by view id.
                switch (v.getId()) {
                    case R.id.iv_close: {
                        ReportActivity.this.finish();
                        break;
                    }
                    case R.id.tv_send: {
                        sendReport();
                        break;
                    }
                }
            }
        };

        mIvClose.setOnClickListener(buttonListener);
        mTvSend.setOnClickListener(buttonListener);
    }

    private void sendReport() {

        // The text is read before validation, because validateFields checks mReport and not the
        // field itself.
        mReport = mEtReport.getText().toString();

        if (validateFields()) {

            // The keyboard is hidden and the progress view shown before the request starts. Both
            // callbacks hide the progress view again.
            Utils.hideKeyboardActivity(this);

            mProgressBar.setVisibility(View.VISIBLE);

            UserRemoteRepository userRemoteRepository = new UserRemoteRepository();
            userRemoteRepository.report(id, resourceType, reportType, mReport, new OnResponseCallback<ReportResponse>() {
                @Override
                public void onSuccess(ReportResponse response) {

                    mProgressBar.setVisibility(View.GONE);
                    // The field is cleared as soon as the report is accepted.
                    mEtReport.setText("");

                    Dialogs.simpleActionDialog(ReportActivity.this, getString(R.string.report_abuse_success), new OnReturnCallback<Boolean>() {
                        @Override
                        public void onReturn(Boolean returnValue) {
                            // The screen closes only once the confirmation dialog returns.
                            ReportActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onFailure(Exception error) {

                    mProgressBar.setVisibility(View.GONE);

                    // The failure dialog shows the exception's message; the screen stays open so
                    // the user can send again.
                    Dialogs.simpleDialog(ReportActivity.this, error.getMessage());
                }
            });
        }
    }

    private boolean validateFields() {

        // Clears any earlier error first, so a field that has since been filled in does not keep
        // its error.
        mEtReport.setError(null);

        boolean isValid = true;

        // TextUtils.isEmpty is true for null or zero-length text, so a report made only of spaces
        // still passes.
        if (TextUtils.isEmpty(mReport)) {

            mEtReport.requestFocus();
            mEtReport.setError(getString(R.string.error_required_field));

            isValid = false;
        }

        return isValid;
    }
}
