package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/*
 * A small stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which is not served
 * here. No Twitter app or server is reachable, so authorize asks no one: it answers at once
 * through the same callback, with the session that pendingSession names (set by a test or a
 * harness to play the user who signs in), or with a failure when none is set.
 */
public class TwitterAuthClient {

    /**
     * The session every authorize call signs in with, until it is changed; null makes authorize
     * fail.
     */
    public static volatile TwitterSession pendingSession;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = pendingSession;
        if (session != null) {
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Twitter is not available"));
        }
    }

    /**
     * authorize answers without starting another activity, so no result is ever waiting here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
