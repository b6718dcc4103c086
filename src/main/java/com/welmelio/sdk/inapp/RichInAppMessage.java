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
 * PARSED FROM ONE SERVER JSON OBJECT. THE TRACKING ID, TEMPLATES, EXPIRY AND CREDENTIALS NEVER
 * CHANGE AFTER CONSTRUCTION. ONLY THE PREPARE STATE AND THE RENDER ATTEMPT COUNT CHANGE.
 */
public class RichInAppMessage {

    public enum State { UNPREPARED, PREPARING, PREPARED}

    private static final String MESSAGE_TRACKING_ID_KEY = "trackingId";
    private static final String MESSAGE_EXPIRE_TIME_KEY = "expiry";
    private static final String MESSAGE_CREDENTIALS_RESTRICTIONS_KEY = "creds";
    private static final String MESSAGE_TEMPLATES_KEY = "templates";

    private final String trackingId;
    private final long expireTime; // SECONDS SINCE EPOCH
    private final JSONObject restrictedCredentials;
    private final List<RichInAppMessageTemplate> templates;

    private State state = State.UNPREPARED;
    /**
     * STARTS AT 3. DECREMENT HAS NO FLOOR, SO THE COUNT CAN GO BELOW ZERO IF CALLERS KEEP
     * DECREMENTING.
     */
    private AtomicInteger renderAttempts = new AtomicInteger(3);

    RichInAppMessage(String msgTrackingId, List<RichInAppMessageTemplate> msgTemplates,
                     long msgExpireTime, JSONObject creds) {
        trackingId = msgTrackingId;
        templates = msgTemplates;
        // ZERO AND ANY POSITIVE VALUE ARE KEPT AS GIVEN. ONLY NEGATIVE VALUES GET THE ONE DAY
        // DEFAULT.
        if (msgExpireTime > -1) {
            expireTime = msgExpireTime;
        } else {
            // 1000 * 60 * 60 * 24 = 86,400,000 MS, WHICH STILL FITS IN AN INT.
            final long oneDayInMillis = 1000 * 60 * 60 * 24;
            long currentTime = System.currentTimeMillis();
            // CONVERTS MILLIS TO SECONDS WITH INTEGER DIVISION. FOR EXAMPLE, 1,700,000,000,000 MS
            // PLUS ONE DAY GIVES 1,700,086,400 S.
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
     * RETURNS NULL WHEN THE OBJECT IS EMPTY, THE TRACKING ID IS MISSING, OR NO TEMPLATES ARE
     * FOUND. ONE INVALID TEMPLATE ALSO REJECTS THE WHOLE MESSAGE, NOT JUST THAT ENTRY.
     */
    public static RichInAppMessage parseRichInAppMessage(JSONObject messageObject) throws Exception {
        RichInAppMessage parsedRichInAppMessage = null;
        if (!WelmelioUtils.isNullOrEmpty(messageObject)) {
            String messageTrackingId = messageObject.optString(MESSAGE_TRACKING_ID_KEY);
            // EXPIRE TIME DEFAULT IS -1 SO
            //  CAN SET DEFAULT TO CURRENT TIME + ONE DAY
            long messageExpireTime = messageObject.optLong(MESSAGE_EXPIRE_TIME_KEY, -1);
            // NULL RESTRICTED CREDENTIALS IS VALID
            JSONObject messageRestrictedCredentials = messageObject.optJSONObject(MESSAGE_CREDENTIALS_RESTRICTIONS_KEY);
            if (!WelmelioUtils.isNullOrEmpty(messageTrackingId)) {
                JSONArray messageTemplatesArray = messageObject.optJSONArray(MESSAGE_TEMPLATES_KEY);
                List<RichInAppMessageTemplate> messageTemplates = new ArrayList<>();
                if(!WelmelioUtils.isNullOrEmpty(messageTemplatesArray)) {
                    for (int index = 0; index < messageTemplatesArray.length(); index ++) {
                        // A NON-OBJECT ARRAY ENTRY COMES BACK NULL AND FAILS TEMPLATE PARSING, SO
                        // IT REJECTS THE MESSAGE. TEMPLATES KEEP THEIR ARRAY ORDER.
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
     * STATE ACCESS IS SYNCHRONIZED SO A THREAD READING THE STATE SEES THE LATEST TRANSITION.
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
