/*
 * Maps a notification object to a NotificationResponse. The id, type and seen values go to the
 * constructor, then the optional resource object fills users, video and contest through setters.
 * Users come from one of three resource keys chosen by priority, while video and contest are
 * filled independently of users and of each other.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.NotificationResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.dto.UsersResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationConverter {

    public static NotificationResponse fromJsonObject(JsonObject jsonObject) {

        // type defaults to 0 and seen to false when absent.
        NotificationResponse notificationResponse = new NotificationResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("type")? jsonObject.get("type").getAsInt() : 0,
                jsonObject.has("seen") ? jsonObject.get("seen").getAsBoolean():false
        );

        // Used only by the single-user branch, where the one user is wrapped as a one-entry
        // UsersResponse.
        List<UserResponse> userResponses = new ArrayList<>();

        // Without a resource object, none of the three setters is called.
        if(jsonObject.has("resource")){

            JsonObject resource = jsonObject.getAsJsonObject("resource");

            // Priority is users, then user, then fans. A resource holding both users and fans
            // takes only users, and one with none of the three sets users to null.
            if(resource.has("users")){

                notificationResponse.setUsers(UsersConverter.fromJsonObject(resource.get("users").getAsJsonArray()));
            }else if(resource.has("user")){

                userResponses.add(UserConverter.fromJsonObject(resource.getAsJsonObject("user")));
                notificationResponse.setUsers(new UsersResponse(userResponses));
            }else if(resource.has("fans")){

                notificationResponse.setUsers(UsersConverter.fromJsonObject(resource.get("fans").getAsJsonArray()));
            }else{

                notificationResponse.setUsers(null);
            }

            // Checked separately from users, so one notification can carry users, a video and a
            // contest at once.
            if(resource.has("video")){

                notificationResponse.setVideo(VideoConverter.fromJsonObject(resource.getAsJsonObject("video")));
            }else{

                notificationResponse.setVideo(null);
            }

            if(resource.has("contest")){

                notificationResponse.setContest(ContestConverter.fromJsonObject(resource.getAsJsonObject("contest")));
            }else{

                notificationResponse.setContest(null);
            }
        }

        return notificationResponse;
    }
}
