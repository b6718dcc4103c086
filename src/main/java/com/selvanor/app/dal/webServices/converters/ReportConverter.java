/*
 * Maps a report reply to a ReportResponse holding only its _id, or null when that key is absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ReportResponse;
import com.google.gson.JsonObject;

public class ReportConverter {

    public static ReportResponse fromJsonObject(JsonObject jsonObject) {

        return new ReportResponse(
                jsonObject.has("_id") ? jsonObject.get("_id").getAsString() : null
        );
    }
}
