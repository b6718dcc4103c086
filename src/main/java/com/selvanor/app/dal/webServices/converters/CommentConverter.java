/*
 * Maps a comment object to a CommentResponse, converting the nested user with UserConverter.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.CommentResponse;
import com.google.gson.JsonObject;

public class CommentConverter {

    public static CommentResponse fromJsonObject(JsonObject jsonObject) {

        // Missing keys default to null id, text and user, -1 like_count, and false for liked and
        // is_deleted. So {"_id":"c1"} yields a comment with like_count -1.
        return new CommentResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("text")? jsonObject.get("text").getAsString() : null,
                jsonObject.has("like_count")? jsonObject.get("like_count").getAsInt() : -1,
                jsonObject.has("liked")? jsonObject.get("liked").getAsBoolean() : false,
                jsonObject.has("user")? UserConverter.fromJsonObject(jsonObject.get("user").getAsJsonObject()) : null,
                jsonObject.has("is_deleted")? jsonObject.get("is_deleted").getAsBoolean() : false
        );
    }
}
