/*
 * Converts a JSON array of user objects into a UsersResponse by passing each element to
 * UserConverter, keeping array order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.dto.UsersResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class UsersConverter
{
	public static UsersResponse fromJsonObject(JsonArray arr)
	{		
		List<UserResponse> responses = new ArrayList<UserResponse>();
		
		for (int i = 0; i < arr.size(); i++)
		{
			JsonElement obj = arr.get(i);
			// A non-object element makes getAsJsonObject throw, failing the whole conversion.
			UserResponse response = UserConverter.fromJsonObject(obj.getAsJsonObject());
			responses.add(response);
		}
		
		return new UsersResponse(responses);
	}
}
