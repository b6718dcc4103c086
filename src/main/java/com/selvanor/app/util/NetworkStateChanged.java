/*
 * Carries a single flag telling EventBus subscribers whether the device now has an internet
 * connection.
 */
package com.selvanor.app.util;

public class NetworkStateChanged
{
	public boolean mIsInternetConnected;
	
	public NetworkStateChanged(boolean isInternetConnected)
	{
		mIsInternetConnected = isInternetConnected;
	}
	
	public boolean isInternetConnected()
	{
		return mIsInternetConnected;
	}
}
