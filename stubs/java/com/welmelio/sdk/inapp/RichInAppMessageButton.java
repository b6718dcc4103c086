package com.welmelio.sdk.inapp;

import com.welmelio.sdk.WelmelioUtils;

import org.json.JSONObject;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: a button of an in-app message template, read from
 * {"text": "...", "action": "link (optional)"} under its id.
 */
public class RichInAppMessageButton {

    private static final String TEXT_KEY = "text";
    private static final String ACTION_KEY = "action";

    private final String id;
    private final String text;
    private final String action;

    RichInAppMessageButton(String id, String text, String action) {
        this.id = id;
        this.text = text;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Null when the button only closes the message.
     */
    public String getAction() {
        return action;
    }

    /**
     * Null for a null or empty object, or when the text is missing or empty.
     */
    public static RichInAppMessageButton parseRichInAppMessageButton(String id, JSONObject buttonObject) {
        if (WelmelioUtils.isNullOrEmpty(buttonObject)) {
            return null;
        }
        String text = buttonObject.optString(TEXT_KEY);
        if (WelmelioUtils.isNullOrEmpty(text)) {
            return null;
        }
        String action = buttonObject.optString(ACTION_KEY);
        return new RichInAppMessageButton(id, text, WelmelioUtils.isNullOrEmpty(action) ? null : action);
    }
}
