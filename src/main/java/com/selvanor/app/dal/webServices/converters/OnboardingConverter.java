/*
 * Turns a JSON array of onboarding step objects into an OnboardingResponse, converting each
 * element with OnboardingStepConverter in array order.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.OnboardingResponse;
import com.selvanor.app.dal.webServices.dto.OnboardingStep;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OnboardingConverter {

    public static OnboardingResponse fromJsonObject(JsonArray jsonArray)
    {
        List<OnboardingStep> onboardingSteps = new ArrayList<>();

        JsonObject jsonObject;

        // An empty array gives an empty list. An element that is not an object makes
        // getAsJsonObject throw.
        for (int i = 0; i < jsonArray.size(); i++)
        {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            onboardingSteps.add(OnboardingStepConverter.fromJsonObject(jsonObject));
        }

        return new OnboardingResponse(onboardingSteps);
    }
}
