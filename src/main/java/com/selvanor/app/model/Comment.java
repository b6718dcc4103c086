/*
 * Carries one comment's text, author and like state. Its four constructors each fill a different
 * subset of the fields, and any field a constructor skips keeps the Java default of null, 0 or
 * false. Only like and liked can change after construction, through their setters.
 */
package com.selvanor.app.model;

/**
 * One comment on a video. The managers also use it for like and delete answers, where only the
 * id and the like fields are meaningful and the strings are empty.
 */
public class Comment {

    private String id;

    private String name;

    private String comment;

    private int like;

    /**
     * Set only by the seven-argument constructor that takes a boolean, or by setLiked. Every other
     * constructor leaves it false.
     */
    private boolean liked;

    private String imageUrl;

    private String userId;

    private int commentsCount;

    /**
     * Only the id is set, so name, comment, imageUrl and userId stay null and like stays 0.
     */
    public Comment(String id) {
        this.id = id;
    }

    public Comment(String id, String name, String comment, int like, boolean liked, String imageUrl, String userId) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.like = like;
        this.liked = liked;
        this.imageUrl = imageUrl;
        this.userId = userId;
    }

    /**
     * Takes commentsCount where the constructor above takes liked, so liked stays false here.
     */
    public Comment(String id, String name, String comment, int like, String imageUrl, String userId, int commentsCount) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.like = like;
        this.imageUrl = imageUrl;
        this.userId = userId;
        this.commentsCount = commentsCount;
    }

    /**
     * Sets neither liked nor commentsCount, so they stay false and 0.
     */
    public Comment(String id, String name, String comment, int like, String imageUrl, String userId) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.like = like;
        this.imageUrl = imageUrl;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserId() {
        return userId;
    }
}
