/*
 * Shows a dialog whose bottom buttons are built at runtime from a string array. The buttons can be
 * topped by a title line and an error line, and sit beside a cancel button that comes from the
 * layout. A factory stores the texts and flags in the arguments bundle, onCreate copies them into
 * fields, and onViewCreated inflates one view per text and attaches a shared click handler. Clicks
 * reach ActionListener either as an index into the text array or as a cancel, and the listener is
 * read at click time.
 */
package com.selvanor.app.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.ui.BaseDialog;

/**
 * Simple dialog with 'Cancel'-button and multiple bottom buttons
 */

public class CancelDialog extends BaseDialog {

    /* Constants */
    public static final String TAG = CancelDialog.class.getSimpleName();
    private static final String ARG_BUTTON_TEXT = TAG + ".ARG_BUTTON_TEXT";
    private static final String ARG_TITLE_CONFIRM = TAG + ".ARG_TITLE_CONFIRM";
    private static final String ARG_TITLE = TAG + ".ARG_TITLE";
    private static final String ARG_TEXT = TAG + ".ARG_TEXT";
    private static final String ARG_ERROR = TAG + ".ARG_ERROR";

    /* Members */
    private ActionListener actionListener;
    private String[] buttonTexts;
    private TextView[] buttons;
    private View cancelButton;
    private String title;
    private String mErrorText;
    private TextView mTvTitle;
    private TextView mTvErrorTitle;
    /**
     * Only the value 1 turns a line on, so any other int or a missing key leaves that line out.
     */
    private int titleExists = 0;
    private int errorExists = 0;

    /**
     * Only buttons: the title and error keys are absent, so getInt returns 0 and neither line is
     * shown.
     */
    public static CancelDialog newInstance(String... buttonTexts) {
        CancelDialog dialog = new CancelDialog();

        Bundle args = new Bundle();
        args.putStringArray(ARG_BUTTON_TEXT, buttonTexts);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * titleExists must be 1 for the title to be displayed, because the title string alone adds
     * nothing.
     */
    public static CancelDialog newInstance(String title, int titleExists, String... buttonTexts) {
        CancelDialog dialog = new CancelDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TITLE_CONFIRM, titleExists);
        args.putStringArray(ARG_BUTTON_TEXT, buttonTexts);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * connectionError and titleExists each need the value 1 to add the error line and the title
     * line.
     */
    public static CancelDialog newInstance(String errorText, String title, int connectionError, int titleExists, String... buttonTexts) {
        CancelDialog dialog = new CancelDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TEXT, errorText);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ERROR, connectionError);
        args.putInt(ARG_TITLE_CONFIRM, titleExists);
        args.putStringArray(ARG_BUTTON_TEXT, buttonTexts);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            buttonTexts = getArguments().getStringArray(ARG_BUTTON_TEXT);
        }

        if (getArguments().getInt(ARG_TITLE_CONFIRM) == 1){
            titleExists = 1;
        }
        if (getArguments().getInt(ARG_ERROR) == 1){
            errorExists = 1;
        }
        if(getArguments().getString(ARG_TITLE) != null){
            this.title =  getArguments().getString(ARG_TITLE);
        }
        if(getArguments().getString(ARG_TEXT) != null){
            this.mErrorText =  getArguments().getString(ARG_TEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews casts the returned view to ViewGroup and inserts children into it, so the root
        // of this layout must be a ViewGroup.
        return inflater.inflate(R.layout.dialog_cancel, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are built before listeners are attached, because initListeners walks the buttons
        // array and uses the cancelButton that initViews fills.
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        buttons = new TextView[buttonTexts.length];
        // Each view is inserted at index 0, so walking backwards leaves them in array order. For
        // texts {"Edit","Delete"}, Delete is inserted first and Edit then goes above it.
        for (int i = buttons.length - 1; i >= 0; i--) {

            buttons[i] = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_button_in_dialog, (ViewGroup) view, false);
            // A lone button whose text is exactly Delete is drawn in red. With two or more buttons
            // the text keeps its default colour.
            if(buttons.length == 1 && buttonTexts[i].equals("Delete")){
                buttons[i].setTextColor(getResources().getColor(R.color.red_video_progress));
            }
            buttons[i].setText(buttonTexts[i]);
            ((ViewGroup) view).addView(buttons[i], 0);
        }
        // The title and error lines are also inserted at index 0 after the buttons. The final
        // order from top to bottom is error line, title, buttons, then the layout's own children.
        if(titleExists == 1){
            mTvTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_edit_profile_in_dialog, (ViewGroup) view, false);
            // This is the same single-Delete check as for the buttons, and it colours the title
            // red as well.
            if(buttons.length == 1 && buttonTexts[0].equals("Delete")){
                mTvTitle.setTextColor(getResources().getColor(R.color.colorRed));
            }
            mTvTitle.setText(title);
            ((ViewGroup) view).addView(mTvTitle, 0);
        }
        if (errorExists == 1){
            mTvErrorTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_connectivity_error_title, (ViewGroup) view, false);
            mTvErrorTitle.setText(mErrorText);
            ((ViewGroup) view).addView(mTvErrorTitle, 0);
        }
        cancelButton = view.findViewById(R.id.cancel_button);

    }

    private void initListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, every click, cancel included, is ignored here.
                if (actionListener != null) {
                    // Cancel is recognised by its view id. Any other view is matched by identity
                    // against buttons, and its position is reported as buttonIndex, which equals
                    // its index in the texts given to newInstance.
                    switch (v.getId()) {
                        case R.id.cancel_button:
                            actionListener.onCancelClick(CancelDialog.this, v);
                            break;
                        default:
                            for (int i = 0; i < buttons.length; i++) {
                                if (buttons[i] == v) {
                                    actionListener.onButtonClick(CancelDialog.this, i, v);
                                }
                            }
                            break;
                    }
                }
            }
        };
        // One handler serves every button and tells them apart inside onClick.
        for (View button : buttons) button.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onButtonClick(CancelDialog dialog, int buttonIndex, View button);

        void onCancelClick(CancelDialog dialog, View button);
    }
}
