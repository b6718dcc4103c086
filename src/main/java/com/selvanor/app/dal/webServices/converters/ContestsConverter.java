/*
 * Turns a JSON array of contest objects into a ContestsResponse, converting each element with
 * ContestConverter in array order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.selvanor.app.dal.webServices.dto.ContestsResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ContestsConverter {

    public static ContestsResponse fromJsonObject(JsonArray jsonArray)
    {
        List<ContestResponse> contestResponses = new ArrayList<>();

        JsonObject jsonObject;

        // An empty array gives an empty list. An element that is not an object makes
        // getAsJsonObject throw.
        for (int i = 0; i<jsonArray.size(); i++)
        {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            contestResponses.add(ContestConverter.fromJsonObject(jsonObject));
        }

        return new ContestsResponse(contestResponses);
    }
}
