/*
 * Builds an UpdateUserResponse from the _id, username, fullname and biography keys of a JSON
 * object, each left null when absent; unlike UserConverter it reads no fallback keys such as name.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.UpdateUserResponse;
import com.google.gson.JsonObject;

public class UpdateUserConverter 
{
	public static UpdateUserResponse fromJsonObject(JsonObject obj)
	{
		String userId = null;
		String username = null;
		String fullname = null;		
		String biography = null;				

		if (obj.has("_id"))
			userId = obj.get("_id").getAsString();

		if (obj.has("username"))
			username = obj.get("username").getAsString();	

		if (obj.has("fullname"))
			fullname = obj.get("fullname").getAsString();

		if (obj.has("biography"))
			biography = obj.get("biography").getAsString();		

		return new UpdateUserResponse(userId, username, fullname, biography);
	}
}
