/*
 * Turns a video JSON object into a VideoResponse, reading scalar fields with defaults and handing
 * the nested user, contest and prizes parts to their own converters. Missing scalars stay null, -1
 * or false; missing nested parts stay null.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.selvanor.app.dal.webServices.dto.PrizesResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.google.gson.JsonObject;

public class VideoConverter
{
	public static VideoResponse fromJsonObject(JsonObject obj)
	{
		String videoId = null;
		String uri = null;
		String description = null;
		String cover = null;
		// -1 means the count or position was not in the payload.
		int likeCount = -1;
		int commentCount = -1;
		int position = -1;
		boolean isLiked = false;
		UserResponse userResponse = null;
		ContestResponse contestResponse = null;
		PrizesResponse prizesResponse = null;

		if (obj.has("_id"))
			videoId = obj.get("_id").getAsString();

		if (obj.has("description"))
			description = obj.get("description").getAsString();

		if (obj.has("uri"))
			uri = obj.get("uri").getAsString();

		if (obj.has("cover"))
			cover = obj.get("cover").getAsString();

		if (obj.has("like_count"))
			likeCount = obj.get("like_count").getAsInt();

		if (obj.has("comment_count"))
			commentCount = obj.get("comment_count").getAsInt();

		if (obj.has("videoPosition"))
			position = obj.get("videoPosition").getAsInt();

		if (obj.has("liked"))
			isLiked = obj.get("liked").getAsBoolean();

		// Nested values must be objects, and prizes an array; a JSON null under one of these keys
		// makes the getAs call throw.
		if (obj.has("user"))
			userResponse = UserConverter.fromJsonObject(obj.get("user").getAsJsonObject());

		if (obj.has("contest"))
			contestResponse = ContestConverter.fromJsonObject(obj.get("contest").getAsJsonObject());

		if (obj.has("prizes"))
			prizesResponse = PrizesConverter.fromJsonArray(obj.get("prizes").getAsJsonArray());

		// The argument order differs from the read order: description is passed before uri.
		return new VideoResponse(videoId, description, uri, cover, likeCount, commentCount, position, isLiked, userResponse, contestResponse, prizesResponse);
	}
}
