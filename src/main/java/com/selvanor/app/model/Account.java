/*
 * Holds who is signed in and the two tokens of their session as plain mutable fields. Every field
 * starts null and is filled one setter at a time, so a caller can build the account in steps.
 */
package com.selvanor.app.model;

/**
 * The signed-in account as AccountManager builds it from a login or registration answer.
 */
public class Account {

    private String id;

    private String username;

    private String email;

    private String password;

    private String generalJwt;

    private String fbToken;

    /**
     * Leaves every field null, and no getter checks whether its field has been set, so a getter
     * read before its setter returns null.
     */
    public Account() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGeneralJwt() {
        return generalJwt;
    }

    public void setGeneralJwt(String generalJwt) {
        this.generalJwt = generalJwt;
    }

    public String getFbToken() {
        return fbToken;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }
}
