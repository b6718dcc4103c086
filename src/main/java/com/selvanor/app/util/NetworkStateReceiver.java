/*
 * Turns connectivity broadcasts into NetworkStateChanged events on the default EventBus. It posts
 * only when the status crosses between connected and not connected, so repeated broadcasts with
 * the same status are ignored.
 */
package com.selvanor.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver
{
	private static final String TAG = "NetworkChangeReceiver";
	
	/**
	 * Static, so it is shared by every receiver instance and starts false. The first mobile or
	 * wifi broadcast therefore posts a connected event, while a first not-connected broadcast
	 * posts nothing.
	 */
	private static boolean isConnected = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int status = NetworkUtils.getConnectivityStatus(context);

        // Any status other than the three constants checked here matches neither branch and leaves
        // the state unchanged.
        if (status == NetworkUtils.TYPE_NOT_CONNECTED && isConnected)
        {
            Log.d(TAG, "Now you are NOT connected to Internet!");
            isConnected = false;
            EventBus.getDefault().post(new NetworkStateChanged(false));
        }
        else if ((status == NetworkUtils.TYPE_MOBILE || status == NetworkUtils.TYPE_WIFI) && !isConnected)
        {
            Log.d(TAG, "Now you are connected to Internet!");
            isConnected = true;
            EventBus.getDefault().post(new NetworkStateChanged(true));
        }
	}
}
