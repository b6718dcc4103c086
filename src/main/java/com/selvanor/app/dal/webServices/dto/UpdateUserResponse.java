/*
 * Holds a user's id, username, full name and biography. All four are set once by the constructor
 * and exposed read-only through getters.
 */
package com.selvanor.app.dal.webServices.dto;

public class UpdateUserResponse {
    String mId;
    String mUsername;
    String mFullName;
    String mBiography;

    public UpdateUserResponse(String id, String username, String fullName, String biography) {
        mId = id;
        mUsername = username;
        mFullName = fullName;
        mBiography = biography;
    }

    public String getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getBiography() {
        return mBiography;
    }
}
