/*
 * Maps an onboarding step to its id, title, image_uri and optional user, converted with
 * UserConverter. Absent keys become null.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.OnboardingStep;
import com.google.gson.JsonObject;

public class OnboardingStepConverter {

    public static OnboardingStep fromJsonObject(JsonObject jsonObject) {

        return new OnboardingStep(
                jsonObject.has("id")? jsonObject.get("id").getAsString() : null,
                jsonObject.has("title") ? jsonObject.get("title").getAsString() : null,
                jsonObject.has("image_uri") ? jsonObject.get("image_uri").getAsString() : null,
                jsonObject.has("user") ? UserConverter.fromJsonObject(jsonObject.get("user").getAsJsonObject()): null
        );
    }
}
