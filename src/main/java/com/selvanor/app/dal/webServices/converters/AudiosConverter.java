/*
 * Turns a JSON array of audio objects into an AudiosResponse, converting each element with
 * AudioConverter and keeping the array's order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.AudioResponse;
import com.selvanor.app.dal.webServices.dto.AudiosResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AudiosConverter {

    public static AudiosResponse fromJsonObject(JsonArray jsonArray)
    {
        List<AudioResponse> audioResponses = new ArrayList<>();

        JsonObject jsonObject;

        // An empty array gives an empty list. An element that is not an object makes
        // getAsJsonObject throw.
        for (int i = 0; i<jsonArray.size(); i++)
        {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            audioResponses.add(AudioConverter.fromJsonObject(jsonObject));
        }
        return new AudiosResponse(audioResponses);
    }
}
