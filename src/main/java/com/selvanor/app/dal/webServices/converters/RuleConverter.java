/*
 * Turns a rule JSON object into a RuleResponse from four optional keys: sponsor_video_url,
 * description, video_length and video_count.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.RuleResponse;
import com.google.gson.JsonObject;

public class RuleConverter 
{
	public static RuleResponse fromJsonObject(JsonObject obj)
	{
		String videoLink = null;
		String description = null;
		// Absent counts stay 0, so the response cannot tell a missing video_length or video_count
		// from an explicit 0.
		int maxDuration = 0;
		int numberOfVideos = 0;
		
		if (obj.has("sponsor_video_url"))
			videoLink = obj.get("sponsor_video_url").getAsString();
		
		if (obj.has("description"))
			description = obj.get("description").getAsString();
		
		if (obj.has("video_length"))
			maxDuration = obj.get("video_length").getAsInt();
		
		if (obj.has("video_count"))
			numberOfVideos = obj.get("video_count").getAsInt();
				
		return new RuleResponse(videoLink, description, maxDuration, numberOfVideos);
	}
}
