package com.twitter.sdk.android.core;

/*
 * A small stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which is not served
 * here; see identity.TwitterAuthClient for how sign-in runs without a Twitter server.
 * The receiver of a result: exactly one of its two methods is called.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
