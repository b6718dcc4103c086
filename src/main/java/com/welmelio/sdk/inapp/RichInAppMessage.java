package com.welmelio.sdk.inapp;

import android.util.Log;

import com.welmelio.sdk.WelmelioCommon;
import com.welmelio.sdk.WelmelioUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed from one server JSON object. The tracking id, templates, expiry and credentials never
 * change after construction. Only the prepare state and the render attempt count change.
 */
public class RichInAppMessage {

    public enum State { UNPREPARED, PREPARING, PREPARED}

    private static final String MESSAGE_TRACKING_ID_KEY = "trackingId";
    private static final String MESSAGE_EXPIRE_TIME_KEY = "expiry";
    private static final String MESSAGE_CREDENTIALS_RESTRICTIONS_KEY = "creds";
    private static final String MESSAGE_TEMPLATES_KEY = "templates";

    private final String trackingId;
    private final long expireTime; // seconds since epoch
    private final JSONObject restrictedCredentials;
    private final List<RichInAppMessageTemplate> templates;

    private State state = State.UNPREPARED;
    /**
     * Starts at 3. Decrement has no floor, so the count can go below zero if callers keep
     * decrementing.
     */
    private AtomicInteger renderAttempts = new AtomicInteger(3);

    RichInAppMessage(String msgTrackingId, List<RichInAppMessageTemplate> msgTemplates,
                     long msgExpireTime, JSONObject creds) {
        trackingId = msgTrackingId;
        templates = msgTemplates;
        // Zero and any positive value are kept as given. Only negative values get the one day
        // default.
        if (msgExpireTime > -1) {
            expireTime = msgExpireTime;
        } else {
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int.
            final long oneDayInMillis = 1000 * 60 * 60 * 24;
            long currentTime = System.currentTimeMillis();
            // Converts millis to seconds with integer division. For example, 1,700,000,000,000 ms
            // plus one day gives 1,700,086,400 s.
            expireTime = (currentTime + oneDayInMillis) / 1000;
        }
        restrictedCredentials = creds;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public JSONObject getRestrictedCredentials() {
        return restrictedCredentials;
    }

    public List<RichInAppMessageTemplate> getTemplates() {
        return templates;
    }

    /**
     * Returns null when the object is empty, the tracking id is missing, or no templates are
     * found. One invalid template also rejects the whole message, not just that entry.
     */
    public static RichInAppMessage parseRichInAppMessage(JSONObject messageObject) throws Exception {
        RichInAppMessage parsedRichInAppMessage = null;
        if (!WelmelioUtils.isNullOrEmpty(messageObject)) {
            String messageTrackingId = messageObject.optString(MESSAGE_TRACKING_ID_KEY);
            // Expire time default is -1 so
            //  can set default to current time + one day
            long messageExpireTime = messageObject.optLong(MESSAGE_EXPIRE_TIME_KEY, -1);
            // Null restricted credentials is valid
            JSONObject messageRestrictedCredentials = messageObject.optJSONObject(MESSAGE_CREDENTIALS_RESTRICTIONS_KEY);
            if (!WelmelioUtils.isNullOrEmpty(messageTrackingId)) {
                JSONArray messageTemplatesArray = messageObject.optJSONArray(MESSAGE_TEMPLATES_KEY);
                List<RichInAppMessageTemplate> messageTemplates = new ArrayList<>();
                if(!WelmelioUtils.isNullOrEmpty(messageTemplatesArray)) {
                    for (int index = 0; index < messageTemplatesArray.length(); index ++) {
                        // A non-object array entry comes back null and fails template parsing, so
                        // it rejects the message. Templates keep their array order.
                        JSONObject currentTemplateObject = messageTemplatesArray.optJSONObject(index);
                        RichInAppMessageTemplate currentTemplate =
                                RichInAppMessageTemplate.parseRichInAppMessageTemplate(currentTemplateObject);
                        if (!WelmelioUtils.isNullOrEmpty(currentTemplate)) {
                            messageTemplates.add(currentTemplate);
                        } else {
                            if (WelmelioCommon.getDebugModeEnabled()) {
                                Log.d("Welmelio", "Received an invalid Rich In App Template, ignoring In App message.");
                            }
                            return parsedRichInAppMessage;
                        }
                    }
                }

                if (!WelmelioUtils.isNullOrEmpty(messageTemplates)) {
                    parsedRichInAppMessage = new RichInAppMessage(messageTrackingId, messageTemplates,
                            messageExpireTime, messageRestrictedCredentials);
                } else {
                    if (WelmelioCommon.getDebugModeEnabled()) {
                        Log.d("Welmelio", "Received an In App message with no templates ignoring In App message.");
                    }
                }
            }
        }
        return parsedRichInAppMessage;
    }

    synchronized public int getRetryAttempts() {
        return renderAttempts.get();
    }

    synchronized public void decrementRetryAttempt() {
        renderAttempts.decrementAndGet();
    }

    /**
     * State access is synchronized so a thread reading the state sees the latest transition.
     */
    synchronized protected void setPreparing() {
        state = State.PREPARING;
    }

    synchronized protected void setPrepared() {
        state = State.PREPARED;
    }

    synchronized protected void setUnprepared() {
        state = State.UNPREPARED;
    }

    synchronized protected State getState() {
        return state;
    }

}
