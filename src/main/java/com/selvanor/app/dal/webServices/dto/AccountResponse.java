/*
 * Carries an account's user id, username, email and JWT string. The constructor sets all four, and
 * the getters return them unchanged. No setters exist.
 */
package com.selvanor.app.dal.webServices.dto;

public class AccountResponse {
    String mUserId;
    String mUsername;
    String mEmail;
    String mGeneralJwt;

    public AccountResponse(String userId, String username, String email, String generalJwt) {
        mUserId = userId;
        mUsername = username;
        mEmail = email;
        mGeneralJwt = generalJwt;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGeneralJwt() {
        return mGeneralJwt;
    }
}
