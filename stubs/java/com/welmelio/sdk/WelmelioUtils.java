package com.welmelio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: the checks its in-app message parsers use.
 */
public class WelmelioUtils {

    private WelmelioUtils() {
    }

    /**
     * True for null, and for an empty string, JSON object, JSON array, collection or map.
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() == 0;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    /**
     * Reads a colour given as {"r": 0-255, "g": 0-255, "b": 0-255, "a": 0-255 (optional, 255)}.
     * Null when the object is missing or a channel is missing or out of range.
     */
    public static Integer getIntColorFromColorObject(JSONObject colorObject) {
        if (isNullOrEmpty(colorObject)) {
            return null;
        }
        int alpha = colorObject.optInt("a", 255);
        int red = colorObject.optInt("r", -1);
        int green = colorObject.optInt("g", -1);
        int blue = colorObject.optInt("b", -1);
        if (!isChannel(alpha) || !isChannel(red) || !isChannel(green) || !isChannel(blue)) {
            return null;
        }
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static boolean isChannel(int value) {
        return value >= 0 && value <= 255;
    }
}
