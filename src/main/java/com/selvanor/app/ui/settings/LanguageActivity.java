/*
 * Shows a back button and a single-choice list of seven fixed language names, built by
 * mockLanguage and rendered by LanguageAdapter. The choice the user taps is kept only inside the
 * adapter.
 */
package com.selvanor.app.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selvanor.app.R;
import com.selvanor.app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity {
    private ImageView    mIvBack;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initViews();
        setListener();
        setLanguageList();
    }

    private void initViews() {
        mIvBack = ( ImageView ) findViewById(R.id.iv_back);
        mRecycler = ( RecyclerView ) findViewById(R.id.recycler_language);
    }

    private void setListener() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                // The switch handles only the back icon, the one view given this listener; any
                // other id is ignored.
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                }
            }
        };

        mIvBack.setOnClickListener(buttonListener);
    }

    private void setLanguageList() {
        // LinearLayoutManager stacks the rows vertically, one per language, in list order.
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter languageAdapter = new LanguageAdapter(mockLanguage());
        mRecycler.setAdapter(languageAdapter);
    }

    private List<String> mockLanguage() {
        // Order matters: the adapter's selection index starts at 0, so the first entry, "Default",
        // is the one shown checked when the screen opens.
        List<String> languageList = new ArrayList<>();
        languageList.add("Default");
        languageList.add("English");
        languageList.add("Deutch");
        languageList.add("Espanol");
        languageList.add("Hebreu");
        languageList.add("Portugues");
        languageList.add("Arabic");
        return languageList;
    }
}
