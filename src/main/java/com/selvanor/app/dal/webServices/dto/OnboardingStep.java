/*
 * Describes one onboarding step: an id, a title, an image URI and an associated UserResponse. All
 * of them are set by the constructor, and none can be changed afterwards through public methods.
 */
package com.selvanor.app.dal.webServices.dto;

public class OnboardingStep {
    String mId;
    String mTitle;
    String mImageUri;
    UserResponse mUser;

    public OnboardingStep(String id, String title, String imageUri, UserResponse user) {
        mId = id;
        mTitle = title;
        mImageUri = imageUri;
        mUser = user;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public UserResponse getUser() {
        return mUser;
    }
}
