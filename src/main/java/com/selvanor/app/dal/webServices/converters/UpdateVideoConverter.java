/*
 * Extracts the _id of an updated video from a JSON object into an UpdateVideoResponse, or null
 * when the key is missing.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.UpdateVideoResponse;
import com.google.gson.JsonObject;

public class UpdateVideoConverter 
{
	public static UpdateVideoResponse fromJsonObject(JsonObject obj)
	{		
		String videoId = null;
				
		if (obj.has("_id"))
			videoId = obj.get("_id").getAsString();		
		
		return new UpdateVideoResponse(videoId);
	}
}
