/*
 * Loads the current list of fans through UserManager and shows it in a RecyclerView with a count
 * label, or shows an empty-state image and message when the list is empty. onViewCreated binds the
 * four views before starting the request, because both callbacks write to them. The request is
 * asynchronous. onSuccess stores the list in mFanList, updates the count and attaches a new
 * FansAdapter. onFailure shows the exception message in a dialog. A Mixpanel page-load event is
 * sent each time the view is created.
 */
package com.selvanor.app.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Fans;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.List;

public class FansFragment extends Fragment {


    private RecyclerView mRecyclerFans;
    private List<Fans> mFanList;
    private TextView mTvFanNumber;
    private TextView mTvMessage;
    private ImageView mIvNoFan;

    public static Fragment newInstance() {
        return new FansFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerFans = (RecyclerView) view.findViewById(R.id.recycler_fans);
        mIvNoFan = (ImageView) view.findViewById(R.id.iv_no_fan);
        mTvMessage = (TextView) view.findViewById(R.id.tv_no_fans);
        mTvFanNumber = (TextView) view.findViewById(R.id.tv_fan_number);

        retrieveUserFans();
        MixpanelUtil.pageLoaded("Fans");

    }

    /**
     * Reads mFanList, so it must run after onSuccess has assigned it. An empty list hides the
     * count and shows the image and message. Otherwise only the count text is set: 3 fans pass "3"
     * into the fan_number format string, and visibility is left as it was in that branch.
     */
    private void setFansCount() {

        if (mFanList.isEmpty()) {
            mTvFanNumber.setVisibility(View.GONE);
            mIvNoFan.setVisibility(View.VISIBLE);
            mTvMessage.setVisibility(View.VISIBLE);
        } else {
            mTvFanNumber.setText(getString(R.string.fan_number, Integer.toString(mFanList.size())));
        }
    }

    /**
     * A new adapter and layout manager are built on each call, and the adapter gets the same list
     * instance that mFanList holds.
     */
    private void setAdapter(List<Fans> fanList) {
        FansAdapter fansAdapter = new FansAdapter(getContext(), fanList);
        mRecyclerFans.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerFans.setAdapter(fansAdapter);
    }

    private void retrieveUserFans() {
        UserManager userManager = new UserManager();
        userManager.getUserFans(new OnResponseCallback<List<Fans>>() {
            @Override
            public void onSuccess(List<Fans> response) {
                // The answer can come after the fragment has left its screen; it is dropped then.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                mFanList = response;
                setFansCount();
                setAdapter(mFanList);
            }

            @Override
            public void onFailure(Exception e) {
                // This is the same guard as in onSuccess, so no dialog is built from the context
                // of a fragment that has left its screen.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Dialogs.simpleDialog(getContext(), e.getMessage());
            }
        });
    }


}
