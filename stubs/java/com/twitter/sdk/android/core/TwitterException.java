package com.twitter.sdk.android.core;

/*
 * A small stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which is not served
 * here; see identity.TwitterAuthClient for how sign-in runs without a Twitter server.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
