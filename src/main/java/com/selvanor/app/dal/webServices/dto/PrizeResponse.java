package com.selvanor.app.dal.webServices.dto;

/**
 * One prize as PrizeConverter reads it. Any field missing from the JSON is null.
 */
public class PrizeResponse {
    String mId;
    String mTitle;
    String mDescription;
    String mImageUri;

    public PrizeResponse(String id, String title, String description, String imageUri) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mImageUri = imageUri;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUri() {
        return mImageUri;
    }
}
