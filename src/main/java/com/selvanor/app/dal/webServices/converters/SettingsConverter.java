/*
 * Builds a SettingsResponse from a JSON object; the push flag is false unless the object carries a
 * pushEnabled boolean.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.SettingsResponse;
import com.google.gson.JsonObject;

public class SettingsConverter 
{
	public static SettingsResponse fromJsonObject(JsonObject obj)
	{
		boolean pushEnabled = false;
		
		if (obj.has("pushEnabled"))
			pushEnabled = obj.get("pushEnabled").getAsBoolean();
		
		return new SettingsResponse(pushEnabled);
	}
}
