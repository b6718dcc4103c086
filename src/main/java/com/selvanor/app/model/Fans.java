/*
 * Holds one row as it was given at construction: a user id, a name, the following flag and a list
 * of picture strings. Nothing changes afterwards, and the list is the caller's own object, not a
 * copy.
 */
package com.selvanor.app.model;

import java.util.List;

/**
 * One row of the fans list (and of a user search).
 */
public class Fans {

    private String userId;

    private boolean following;

    private String name;

    private List<String> pictures;

    public Fans(String userId, boolean following, String name, List<String> pictures) {
        this.userId = userId;
        this.following = following;
        this.name = name;
        this.pictures = pictures;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getName() {
        return name;
    }

    public List<String> getPictures() {
        return pictures;
    }
}
