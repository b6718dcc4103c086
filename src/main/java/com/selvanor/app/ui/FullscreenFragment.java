/*
 * Base fragment that builds its view from a layout chosen by the subclass and adjusts that view to
 * the system bars; fragment navigation goes through the host activity.
 */
package com.selvanor.app.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvanor.app.ui.contest.addvideo.AddVideoActivity;
import com.selvanor.app.ui.util.ViewUtil;

public abstract class FullscreenFragment extends Fragment{

    public static final String TAG = FullscreenFragment.class.getSimpleName();

    @LayoutRes
    abstract public int getLayoutResID();

    public boolean hasToolbar () {
        return true;
    }

    /**
     * Final, so every subclass gets the same inflation: the layout is inflated without being
     * attached to the container, then ViewUtil.adjustViewsToSysBars is applied to the root.
     */
    @Override
    @Nullable
    public final View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View root = inflater.inflate( getLayoutResID(), container, false );
        ViewUtil.adjustViewsToSysBars( root );
        Log.d(TAG, "onCreateView()");

        return root;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onViewCreated()");
        super.onDestroyView();
    }

    protected void replaceFragment(FullscreenFragment fragment){
        replaceFragment(fragment, null, false);
    }

    /**
     * The host must be an AddVideoActivity; any other activity makes the cast throw
     * ClassCastException. The one-argument overload passes a null tag and no undo.
     */
    protected void replaceFragment(FullscreenFragment fragment, String tag, boolean allowUndo){
        ((AddVideoActivity)getActivity()).replaceFragment(fragment, tag, allowUndo);
    }
}
