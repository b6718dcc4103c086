package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/*
 * A small stand-in for Firebase messaging (com.google.firebase.messaging), whose served builds
 * need androidx. A push message read from the extras of the intent that delivers it: the sender
 * under "from", the notification's body under "gcm.notification.body", and every other string
 * extra as the data payload.
 */
public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private static final String RESERVED_PREFIX_GCM = "gcm.";
    private static final String RESERVED_PREFIX_GOOGLE = "google.";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString(KEY_FROM);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !KEY_FROM.equals(key)
                    && !key.startsWith(RESERVED_PREFIX_GCM) && !key.startsWith(RESERVED_PREFIX_GOOGLE)) {
                data.put(key, (String) value);
            }
        }
        String body = extras.getString(KEY_NOTIFICATION_BODY);
        notification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Null for a data-only message.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
