/*
 * Describes one user: identity, profile text, three counters, a follow flag and pictures. The
 * three constructors range from empty to complete. Only _id, username, fansCount, following and
 * picture have setters, so these are the only fields that can change after construction.
 */
package com.selvanor.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because it travels inside a Video. The managers fill only the fields their
 * response carries, so the others keep the defaults of the constructor used.
 */
public class User implements Serializable {

    private String _id;

    private String username;

    private String fullName;

    private String biography;

    private int videoCount;

    private int likeCount;

    private int fansCount;

    private boolean following;

    private String picture;

    /**
     * Serializing the User also writes this list, so both the list implementation and its elements
     * must be serializable. If they are not, writing a Video that holds this User fails.
     */
    private List<String> profilePictures;

    /**
     * Every field stays null, 0 or false until a setter runs.
     */
    public User() {
    }

    /**
     * Sets only the id, username and picture. The counters stay 0, following stays false, and
     * fullName, biography and profilePictures stay null.
     */
    public User(String _id, String username, String picture) {
        this._id = _id;
        this.username = username;
        this.picture = picture;
    }

    public User(String _id, String username, String fullName, String biography, int videoCount,
                int likeCount, int fansCount, boolean following, String picture,
                List<String> profilePictures) {
        this._id = _id;
        this.username = username;
        this.fullName = fullName;
        this.biography = biography;
        this.videoCount = videoCount;
        this.likeCount = likeCount;
        this.fansCount = fansCount;
        this.following = following;
        this.picture = picture;
        this.profilePictures = profilePictures;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBiography() {
        return biography;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Independent of setFansCount: changing the flag leaves fansCount as it was, so a caller that
     * toggles a follow must adjust the count itself.
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<String> getProfilePictures() {
        return profilePictures;
    }
}
