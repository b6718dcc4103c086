/*
 * Shows a dialog that asks for a video title and hands cancel and post clicks to an ActionListener
 * set through setActionListener. The views are bound in onViewCreated, and one shared click
 * listener tells the two buttons apart by view id. Loading the dialog also records a page-load
 * event through MixpanelUtil. If no listener is set, both buttons do nothing.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.ui.BaseDialog;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

public class SaveVideoDialog extends BaseDialog {
    public static final String TAG = SaveVideoDialog.class.getSimpleName();

    private ActionListener actionListener;
    private EditText titleEditText;
    private View cancelButton;
    private View postButton;


    public static SaveVideoDialog newInstance() {
        return new SaveVideoDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_save_video, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        MixpanelUtil.pageLoaded("Save video");
    }

    private void initViews(View view) {
        titleEditText = (EditText) view.findViewById(R.id.title_editText);
        cancelButton = view.findViewById(R.id.cancel_button);
        postButton = view.findViewById(R.id.post_button);
    }

    private void initListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    switch (v.getId()) {
                        case R.id.cancel_button: {
                            // Cancel passes the raw title text without the empty or length checks
                            // used for posting.
                            actionListener.onCancelClick(SaveVideoDialog.this, titleEditText.getText().toString(), v);
                            break;
                        }
                        case R.id.post_button: {
                            String title = titleEditText.getText().toString();

                            // An empty title is posted as a single space
                            if(TextUtils.isEmpty(titleEditText.getText())){
                                title = " ";
                            }else if (titleEditText.getText().toString().length() > 110){
                                Toast.makeText(getContext(), R.string.max_title_length, Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // The dialog does not dismiss itself; it passes itself so the listener
                            // can decide.
                            actionListener.onPostClick(SaveVideoDialog.this, title, v);
                            break;
                        }
                    }
                }
            }
        };
        cancelButton.setOnClickListener(clickListener);
        postButton.setOnClickListener(clickListener);

    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Both callbacks receive the dialog, the title text and the clicked button view.
     */
    public interface ActionListener {
        void onCancelClick(SaveVideoDialog saveVideoDialog, CharSequence title, View view);
        void onPostClick(SaveVideoDialog saveVideoDialog, CharSequence title, View view);
    }
}
