package com.twitter.sdk.android.core;

/*
 * A small stand-in for the Twitter Kit SDK (com.twitter.sdk.android.core), which is not served
 * here; see identity.TwitterAuthClient for how sign-in runs without a Twitter server.
 * The OAuth token and secret of a signed-in user.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
