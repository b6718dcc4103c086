/*
 * Builds ACTION_SEND intents for WhatsApp: one carries a video file URI typed video/mp4, the other
 * plain text, and both put the message in EXTRA_TEXT. Each goes through SocialApps.startInApp,
 * which pins the intent to the WhatsApp package or tells the user the app is missing.
 */
package com.selvanor.app.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares a video or a text through WhatsApp.
 */
public class WhatsAppUtil {

    private static final String PACKAGE_NAME = "com.whatsapp";
    private static final String APP_NAME = "WhatsApp";

    public static void shareVideo(Context context, String message, File videoFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        SocialApps.startInApp(context, intent, PACKAGE_NAME, APP_NAME);
    }

    public static void shareOnWhatsApp(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        SocialApps.startInApp(context, intent, PACKAGE_NAME, APP_NAME);
    }
}
