/*
 * Maps one audio JSON object to an AudioResponse, using null for missing text fields and -1 for a
 * missing length.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.AudioResponse;
import com.google.gson.JsonObject;

public class AudioConverter {

    public static AudioResponse fromJsonObject(JsonObject jsonObject) {

        // has is also true for a key set to JSON null, and getAsString on that null throws, so
        // only keys that are absent get the defaults.
        return new AudioResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("title") ? jsonObject.get("title").getAsString() : null,
                jsonObject.has("author") ? jsonObject.get("author").getAsString() : null,
                jsonObject.has("length") ? jsonObject.get("length").getAsInt() : -1,
                jsonObject.has("format") ? jsonObject.get("format").getAsString() : null,
                jsonObject.has("uri") ? jsonObject.get("uri").getAsString() : null,
                jsonObject.has("cover_uri") ? jsonObject.get("cover_uri").getAsString() : null
        );
    }
}
