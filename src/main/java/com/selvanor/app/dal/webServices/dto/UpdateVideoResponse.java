/*
 * Holds a single id string, set once by the constructor.
 */
package com.selvanor.app.dal.webServices.dto;

public class UpdateVideoResponse {
    String mId;

    public UpdateVideoResponse(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
