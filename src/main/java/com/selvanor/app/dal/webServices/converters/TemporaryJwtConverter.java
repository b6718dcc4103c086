/*
 * Wraps the string under the temporarJwtKey key in a TemporaryJwtResponse, leaving it null when
 * the object has no key with exactly that spelling.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.TemporaryJwtResponse;
import com.google.gson.JsonObject;

public class TemporaryJwtConverter 
{
	public static TemporaryJwtResponse fromJsonObject(JsonObject obj)
	{		
		String temporaryJwtKey = null;
				
		if (obj.has("temporarJwtKey"))
			temporaryJwtKey = obj.get("temporarJwtKey").getAsString();	
		
		return new TemporaryJwtResponse(temporaryJwtKey);
	}
}
