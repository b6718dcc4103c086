/*
 * Maps a contest JSON object to a ContestResponse, one constructor argument per key, with null, 0,
 * -1 or false filling in for absent keys.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.google.gson.JsonObject;

public class ContestConverter {

    public static ContestResponse fromJsonObject(JsonObject jsonObject) {

        // is_user_in_top10 is read separately under a catch, so a value that is not numeric leaves
        // it at 0 instead of failing the whole conversion. A boolean true, for example, fails
        // integer parsing and gives 0, while the string "3" parses to 3.
        int isUserInTop10 = 0;
        try {
            if (jsonObject.has("is_user_in_top10")) {
                isUserInTop10 = jsonObject.get("is_user_in_top10").getAsInt();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // No other field is guarded this way, so a wrongly typed value there propagates out. The
        // id comes from id, not _id. Dates are read as longs defaulting to 0, video_length
        // defaults to -1, and can_user_add_video and video_count default to 0.
        return new ContestResponse(
                jsonObject.has("id") ? jsonObject.get("id").getAsString() : null,
                jsonObject.has("name") ? jsonObject.get("name").getAsString() : null,
                jsonObject.has("title") ? jsonObject.get("title").getAsString() : null,
                jsonObject.has("start_date") ? jsonObject.get("start_date").getAsLong() : 0,
                jsonObject.has("end_date") ? jsonObject.get("end_date").getAsLong() : 0,
                jsonObject.has("is_active") ? jsonObject.get("is_active").getAsBoolean() : false,
                jsonObject.has("cover") ? jsonObject.get("cover").getAsString() : null,
                jsonObject.has("is_user_participating") ? jsonObject.get("is_user_participating").getAsBoolean() : false,
                isUserInTop10,
                jsonObject.has("video_length") ? jsonObject.get("video_length").getAsInt() : -1,
                jsonObject.has("can_user_add_video") ? jsonObject.get("can_user_add_video").getAsInt() : 0,
                jsonObject.has("video_count") ? jsonObject.get("video_count").getAsInt() : 0,
                jsonObject.has("seened") ? jsonObject.get("seened").getAsBoolean() : false,
                jsonObject.has("user_image") ? jsonObject.get("user_image").getAsString() : null,
                jsonObject.has("sponsor_video") ? jsonObject.get("sponsor_video").getAsString() : null
                );
    }
}
