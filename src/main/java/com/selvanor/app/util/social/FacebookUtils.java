/*
 * Gives static entry points for sharing to Facebook and Messenger. The two video paths wrap a
 * local file in the ShareVideoContent from buildVideoContent and pass it to the SDK's feed dialog
 * or message dialog. The link path builds a ShareLinkContent for the feed dialog. The Messenger
 * text path sends a plain-text ACTION_SEND intent through SocialApps.startInApp, which checks the
 * package is installed before it starts anything.
 */
package com.selvanor.app.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

/**
 * Facebook sharing. Videos and links go through the Facebook SDK dialogs, which report their
 * result to the activity; a text for Messenger goes straight to the Messenger app.
 */
public class FacebookUtils {

    /**
     * Package of the text share; SocialApps.startInApp checks that it is installed and then pins
     * the intent to it.
     */
    private static final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    /**
     * Used as the app name in the not-installed message that SocialApps shows.
     */
    private static final String MESSENGER_APP_NAME = "Messenger";

    public static void shareVideoOnFacebook(Activity activity, String message, File videoFile) {
        ShareDialog.show(activity, buildVideoContent(message, videoFile));
    }

    public static void shareVideoOnMessenger(Activity activity, String message, File videoFile) {
        MessageDialog.show(activity, buildVideoContent(message, videoFile));
    }

    /**
     * The link is shared with the message as its quote.
     */
    public static void shareOnFacebook(Activity activity, String message, String url) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(message)
                .build();
        ShareDialog.show(activity, content);
    }

    public static void shareOnMessenger(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        SocialApps.startInApp(context, intent, MESSENGER_PACKAGE_NAME, MESSENGER_APP_NAME);
    }

    /**
     * Used by both video entry points; the message becomes the video's content description, and
     * the file is passed as a file URI.
     */
    private static ShareVideoContent buildVideoContent(String message, File videoFile) {
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(Uri.fromFile(videoFile))
                .build();
        return new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentDescription(message)
                .build();
    }
}
