/*
 * Maps an add-video response to its _id plus the video and thumbnail entries of its signature
 * object, each null when absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.AddVideoResponse;
import com.google.gson.JsonObject;

public class AddVideoConverter {
    public static AddVideoResponse fromJsonObject(JsonObject jsonObject) {
        // Once signature is present, it must hold both video and thumbnail. A missing one makes
        // get return null and the following getAsString throw.
        return new AddVideoResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("signature") ? jsonObject.get("signature").getAsJsonObject().get("video").getAsString() :
                        null,
                jsonObject.has("signature") ? jsonObject.get("signature").getAsJsonObject().get("thumbnail").getAsString() :
                        null
        );
    }
}
