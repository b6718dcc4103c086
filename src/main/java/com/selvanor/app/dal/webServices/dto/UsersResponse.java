/*
 * Wraps a list of UserResponse items. The list reference is stored and returned as given.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class UsersResponse {
    List<UserResponse> mUserResponses;

    public UsersResponse(List<UserResponse> userResponses) {
        mUserResponses = userResponses;
    }

    public List<UserResponse> getUserResponses() {
        return mUserResponses;
    }
}
