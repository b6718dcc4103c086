/*
 * Reads the _id of a suggested contest from a JSON object into a SuggestContestResponse; the id
 * stays null when the key is absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.SuggestContestResponse;
import com.google.gson.JsonObject;

public class SuggestContestConverter 
{
	public static SuggestContestResponse fromJsonObject(JsonObject obj)
	{		
		String suggestedId = null;
				
		if (obj.has("_id"))
			suggestedId = obj.get("_id").getAsString();		
		
		return new SuggestContestResponse(suggestedId);
	}
}
