/*
 * Maps a user JSON object, in any of the shapes the API sends, to a UserResponse. Picture URIs
 * from three keys are merged into one list, alternate keys stand in for the name and the follow
 * flag, and counts default to -1 when absent. VideoConverter and UsersConverter both call it, so a
 * change to key handling affects embedded and listed users alike.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserConverter
{
	public static UserResponse fromJsonObject(JsonObject obj)
	{
		// Filled in the order picture, image_uri, then each pictures entry; an object with none of
		// these yields an empty list, not null.
		List<String> pictureUris = new ArrayList<String>();
		String userId = null;
		String username = null;
		String fullname = null;
		String biography = null;
		// -1 marks a count the server did not send, distinct from a real 0.
		int numberOfUploadedVideos = -1;
		int numberOfLikes = -1;
		int numberOfFollowers = -1;
		boolean isFollowing = false;

		if (obj.has("picture"))
		{
			String pictureUri = obj.get("picture").getAsString();
			pictureUris.add(pictureUri);
		}
		
		if (obj.has("image_uri"))
		{
			String pictureUri = obj.get("image_uri").getAsString();
			pictureUris.add(pictureUri);
		}

		if (obj.has("pictures"))
		{
			JsonArray jsonPicturesArray = obj.getAsJsonArray("pictures");
			for (int i = 0; i < jsonPicturesArray.size(); i++)
			{
				JsonElement pictureUri = jsonPicturesArray.get(i);
				pictureUris.add(pictureUri.getAsString());
			}
		}

		if (obj.has("_id"))
			userId = obj.get("_id").getAsString();

		// username wins over name when both are present; with neither, the username stays null.
		if (obj.has("username"))
			username = obj.get("username").getAsString();
		else if (obj.has("name"))
			username = obj.get("name").getAsString();

		if (obj.has("fullname"))
			fullname = obj.get("fullname").getAsString();

		if (obj.has("biography"))
			biography = obj.get("biography").getAsString();

		if (obj.has("video_count"))
			numberOfUploadedVideos = obj.get("video_count").getAsInt();

		if (obj.has("liked_count"))
			numberOfLikes = obj.get("liked_count").getAsInt();

		if (obj.has("fan_count"))
			numberOfFollowers = obj.get("fan_count").getAsInt();

		if (obj.has("is_following"))
			isFollowing = obj.get("is_following").getAsBoolean();
		else if (obj.has("following"))
			isFollowing = obj.get("following").getAsBoolean();
		
		return new UserResponse(userId, username, fullname, biography, numberOfUploadedVideos, numberOfLikes, numberOfFollowers, isFollowing, pictureUris);
	}
}
