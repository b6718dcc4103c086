/*
 * Lets the current user type a contest idea and send it through ContestManager.suggestContest. The
 * title greets the user by the username from FamousPrefsManager.getCurrentUser(). A tap on send
 * runs hasErrors, and the request goes out only when the idea is non-empty. Success shows a toast
 * and closes the screen; failure shows the exception message in a toast and keeps the screen open
 * with the text in place.
 */
package com.selvanor.app.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.SuggestContestResponse;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class SuggestContestActivity extends BaseInputActivity {
    private TextView        mTvSuggestTitle;
    private TextInputLayout mInputContestIdea;
    private TextView        mTvSend;
    private ImageView       mIvBack;
    /**
     * Assigned on each send tap, so every request gets its own manager.
     */
    private ContestManager mContestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_contest);
        initViews();
        initListeners();
        // Track the page on MixPanel
        MixpanelUtil.pageLoaded("Suggest a new contest");
    }


    private void initViews() {
        mTvSuggestTitle = ( TextView ) findViewById(R.id.tv_suggest_title);
        // comments_hello is a format string whose argument is filled with the username;
        // getCurrentUser() is called during onCreate, so a current user must exist before this
        // screen opens.
        mTvSuggestTitle.setText(getString(R.string.comments_hello, FamousPrefsManager.getCurrentUser().getUsername()));
        mInputContestIdea = ( TextInputLayout ) findViewById(R.id.input_contest_idea);
        mTvSend = ( TextView ) findViewById(R.id.tv_send_suggestion);
        mIvBack = ( ImageView ) findViewById(R.id.iv_suggestion_back);
    }

    private void initListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                switch (v.getId()) {
                    case R.id.iv_suggestion_back:
                        finish();
                        break;
                    case R.id.tv_send_suggestion:
                        // The request goes out only when the field has no error.
                        if(!hasErrors()) {
                            mContestManager = new ContestManager();
                            // The first argument is passed as a single space; the second is the
                            // full text of the idea field as typed.
                            mContestManager.suggestContest(" ", mInputContestIdea.getEditText().getText().toString(),
                                                           new OnResponseCallback<SuggestContestResponse>() {
                                                               @Override
                                                               public void onSuccess(final SuggestContestResponse response) {
                                                                   Toast.makeText(getApplicationContext(),
                                                                                  getString(R.string.suggestion_sent),
                                                                                  Toast.LENGTH_SHORT)
                                                                        .show();
                                                                   // Closing only on success means a failed send leaves
                                                                   // the idea in the field for another attempt.
                                                                   finish();
                                                               }
                                                               @Override
                                                               public void onFailure(final Exception e) {
                                                                   Toast.makeText(getApplicationContext(),
                                                                                  e.getMessage(),
                                                                                  Toast.LENGTH_SHORT)
                                                                        .show();
                                                               }
                                                           });
                        }
                        break;
                }
            }
        };

        // Both views share one listener that dispatches on the view id.
        mTvSend.setOnClickListener(buttonListener);
        mIvBack.setOnClickListener(buttonListener);
    }

    private boolean hasErrors() {
    boolean hasError = false;
    // Only an empty field fails: "" has length 0 and sets the error, while " " has length 1 and
    // passes.
    if (mInputContestIdea.getEditText().getText().toString().length()<=0) {
        mInputContestIdea.setError("You must describe your contest idea");
        hasError = true;
    }
    return hasError;
}
}
