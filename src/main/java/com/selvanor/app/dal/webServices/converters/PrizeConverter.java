/*
 * Maps a prize object to a PrizeResponse, accepting either of two keys for the id and either of
 * two for the image, with null for anything absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.PrizeResponse;
import com.google.gson.JsonObject;

public class PrizeConverter {

    public static PrizeResponse fromJsonObject(JsonObject jsonObject) {

        String id = null;
        String title = null;
        String description = null;
        String image = null;

        // id wins over _id when both are present.
        if(jsonObject.has("id"))
            id = jsonObject.get("id").getAsString();
        else if(jsonObject.has("_id"))
            id = jsonObject.get("_id").getAsString();

        if(jsonObject.has("title"))
            title = jsonObject.get("title").getAsString();

        if(jsonObject.has("description"))
            description = jsonObject.get("description").getAsString();

        // image_uri wins over thumbnail_uri. So {"_id":"p1","thumbnail_uri":"t.png"} gives id p1
        // and image t.png, with title and description null.
        if(jsonObject.has("image_uri"))
            image = jsonObject.get("image_uri").getAsString();
        else if(jsonObject.has("thumbnail_uri"))
            image = jsonObject.get("thumbnail_uri").getAsString();


        return new PrizeResponse(
                id,
                title,
                description,
                image);
    }
}
