/*
 * Maps a contest-prizes object to its _id and to a prize list built by PrizesConverter from the
 * prizes array, each null when absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ContestPrizesResponse;
import com.google.gson.JsonObject;

public class ContestPrizeConverter {

    public static ContestPrizesResponse fromJsonObject(JsonObject jsonObject) {
        return new ContestPrizesResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("prizes") ? PrizesConverter.fromJsonArray(jsonObject.get("prizes").getAsJsonArray()): null);
    }
}
