/*
 * Maps a follow-user reply to the user's _id, its fan_count (-1 when missing) and is_following
 * (false when missing).
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.FollowUserResponse;
import com.google.gson.JsonObject;

public class FollowUserConverter {

    public static FollowUserResponse fromJsonObject(JsonObject jsonObject) {
        return new FollowUserResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("fan_count")? jsonObject.get("fan_count").getAsInt() : -1,
                jsonObject.has("is_following")? jsonObject.get("is_following").getAsBoolean() : false
        );
    }

}
