/*
 * Builds a VideosResponse from a JSON array by converting each element with VideoConverter, in
 * array order; an empty array gives an empty list.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.VideoResponse;
import com.selvanor.app.dal.webServices.dto.VideosResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class VideosConverter {

	public static VideosResponse fromJsonObject(JsonArray arr) {
		List<VideoResponse> videos = new ArrayList<VideoResponse>();

		for (int i = 0; i < arr.size(); i++) {
			JsonElement obj = arr.get(i);
			// Each element must be a JSON object, or getAsJsonObject throws.
			VideoResponse response = VideoConverter.fromJsonObject(obj
					.getAsJsonObject());
			videos.add(response);
		}

		return new VideosResponse(videos);
	}
}
