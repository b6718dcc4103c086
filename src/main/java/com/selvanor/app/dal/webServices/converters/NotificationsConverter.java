/*
 * Turns a JSON array of notification objects into a NotificationsResponse, converting each element
 * with NotificationConverter in array order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.NotificationResponse;
import com.selvanor.app.dal.webServices.dto.NotificationsResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationsConverter {

    public static NotificationsResponse fromJsonObject(JsonArray jsonArray)
    {
        List<NotificationResponse> notificationResponses = new ArrayList<>();

        JsonObject jsonObject;

        // An empty array gives an empty list. An element that is not an object makes
        // getAsJsonObject throw.
        for (int i = 0; i<jsonArray.size(); i++)
        {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            notificationResponses.add(NotificationConverter.fromJsonObject(jsonObject));
        }

        return new NotificationsResponse(notificationResponses);
    }
}
