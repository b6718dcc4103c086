package com.welmelio.sdk.inapp;

import com.welmelio.sdk.WelmelioUtils;

import org.json.JSONObject;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: a text of an in-app message template (its title or message), read from
 * {"text": "..."}.
 */
public class RichInAppMessageText {

    private static final String TEXT_KEY = "text";

    private final String text;

    RichInAppMessageText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for a null or empty object, or when the text is missing or empty.
     */
    public static RichInAppMessageText parseRichInAppMessageText(JSONObject textObject) {
        if (WelmelioUtils.isNullOrEmpty(textObject)) {
            return null;
        }
        String text = textObject.optString(TEXT_KEY);
        return WelmelioUtils.isNullOrEmpty(text) ? null : new RichInAppMessageText(text);
    }
}
