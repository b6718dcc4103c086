/*
 * Converts a JSON array of contest ids into an UpdateContestResponse holding them as strings, in
 * array order and with duplicates kept.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.UpdateContestResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class UpdateContestConverter {

	public static UpdateContestResponse fromJsonObject(JsonArray jsonContestIds)
	{
		List<String> seenContestIds = new ArrayList<String>();

		for (int i = 0; i < jsonContestIds.size(); i++)
		{
			JsonElement obj = jsonContestIds.get(i);
			// Each element is expected to be a JSON primitive; an object element makes getAsString
			// throw and fails the whole conversion.
			String contestId = obj.getAsString();			
			seenContestIds.add(contestId);
		}

		return new UpdateContestResponse(seenContestIds);
	}
}
