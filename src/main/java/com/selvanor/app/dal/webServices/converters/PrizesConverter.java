package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.PrizeResponse;
import com.selvanor.app.dal.webServices.dto.PrizesResponse;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class PrizesConverter {

    /**
     * Keeps server order. Every element must be a JSON object. An empty array gives an empty
     * list, never null.
     */
    public static PrizesResponse fromJsonArray(JsonArray jsonArray)
    {
        List<PrizeResponse> prizeResponses = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++)
        {
            prizeResponses.add(PrizeConverter.fromJsonObject(jsonArray.get(i).getAsJsonObject()));
        }

        return new PrizesResponse(prizeResponses);
    }
}
