package com.welmelio.sdk.inapp;

import android.graphics.Bitmap;

import com.welmelio.sdk.WelmelioUtils;

import org.json.JSONObject;

/**
 * Holds an image URL. The bitmap stays null until setBitmap is called.
 */
public class RichInAppMessageImage {

    private static final String URL_KEY = "url";

    private final String url;
    private Bitmap bitmap;

    RichInAppMessageImage(String imageUrl) {
        url = imageUrl;
    }

    public String getImageUrl() {
        return url;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns null for a null or empty object, or when the URL is missing or empty.
     */
    public static RichInAppMessageImage parseRichInAppMessageImage(JSONObject imageObject) {
        RichInAppMessageImage parsedImage = null;
        if (!WelmelioUtils.isNullOrEmpty(imageObject)) {
            String imageUrl = imageObject.optString(URL_KEY);
            if (!WelmelioUtils.isNullOrEmpty(imageUrl)) {
                parsedImage = new RichInAppMessageImage(imageUrl);
            }
        }
        return parsedImage;
    }
}
