/*
 * Wraps an ordered list of OnboardingStep items. The list is kept by reference, not copied.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class OnboardingResponse {
    List<OnboardingStep> mOnboardingSteps;

    public OnboardingResponse(List<OnboardingStep> onboardingSteps) {
        mOnboardingSteps = onboardingSteps;
    }

    public List<OnboardingStep> getOnboardingSteps() {
        return mOnboardingSteps;
    }
}
