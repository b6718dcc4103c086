/*
 * Turns a JSON array of comment objects into a CommentsResponse, converting each element with
 * CommentConverter in array order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.CommentResponse;
import com.selvanor.app.dal.webServices.dto.CommentsResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CommentsConverter {

    public static CommentsResponse fromJsonObject(JsonArray jsonArray)
    {
        List<CommentResponse> commentResponses = new ArrayList<>();


        JsonObject jsonObject;

        // An empty array gives an empty list. An element that is not an object makes
        // getAsJsonObject throw.
        for (int i = 0; i < jsonArray.size(); i++)
        {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            commentResponses.add(CommentConverter.fromJsonObject(jsonObject));
        }

        return new CommentsResponse(commentResponses);
    }
}
