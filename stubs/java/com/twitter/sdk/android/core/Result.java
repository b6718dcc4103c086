package com.twitter.sdk.android.core;

/*
 * A small stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which is not served
 * here; see identity.TwitterAuthClient for how sign-in runs without a Twitter server.
 * A successful result, holding its data.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
