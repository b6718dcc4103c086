/*
 * Shows a fixed list of expandable help questions and a "need more help" line whose contact part
 * opens ContactUsActivity. onCreate binds the views, hooks the contact tap, fills the RecyclerView
 * through HelpAdapter and sets the styled contact text.
 */
package com.selvanor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.model.Help;
import com.selvanor.app.ui.BaseActivity;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    private RecyclerView mRecyclerHelp;
    private TextView     mTvContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
        initListeners();
        setHelpAdapter();
        mTvContact.setText(setContactSpannable());
    }

    private void initViews() {
        mRecyclerHelp = (RecyclerView) findViewById(R.id.recycler_help);
        mTvContact = (TextView) findViewById(R.id.tv_contact_us);
    }

    private void initListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
             public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.tv_contact_us:
                        Intent intent = new Intent(HelpActivity.this, ContactUsActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };

        mTvContact.setOnClickListener(buttonListener);
    }

    private void setHelpAdapter() {
        mRecyclerHelp.setLayoutManager(new LinearLayoutManager(this));
        // HelpAdapter receives only the parent items; each parent's children come from the Help
        // objects themselves.
        HelpAdapter helpAdapter = new HelpAdapter(this, getMockHelpList());
        mRecyclerHelp.setAdapter(helpAdapter);
    }

    private ArrayList<Help> getMockHelpList() {
        // A single child list, holding one Help built from the help_title string, is shared by
        // every question, so all four expand to the same entry.
        ArrayList<Help> helpChildList = new ArrayList<>();
        helpChildList.add(new Help(getString(R.string.help_title)));
        ArrayList<Help> helpArrayList = new ArrayList<>();
        helpArrayList.add(new Help("Who has the rights for my videos?", helpChildList));
        helpArrayList.add(new Help("How do I create a new video?", helpChildList));
        helpArrayList.add(new Help("How can I find my friends?", helpChildList));
        helpArrayList.add(new Help("How do I Invite friends?", helpChildList));
        return helpArrayList;
    }

    /**
     * Appends the need_more_help string as plain text, then the contact_button string with a
     * purple foreground span over its whole length. Example: if the first string has 15 characters
     * and the second 10, the colour covers characters 15 to 24 of the result.
     */
    public SpannableStringBuilder setContactSpannable(){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String needHelp = getString(R.string.need_more_help);
        String contactUs = getString(R.string.contact_button);
        builder.append(needHelp);
        SpannableString spannableString = new SpannableString(contactUs);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPurple)), 0, contactUs.length(), 0);
        builder.append(spannableString);
        return builder;
    }

}
