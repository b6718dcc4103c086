package com.selvanor.app.model.eventbus;

import com.selvanor.app.model.User;

/**
 * Posted by UserActivity once the server has answered a follow or unfollow. It carries the user as
 * the server returned it and whether the current user now follows them.
 */
public class UserFollowedEvent {

    private User user;
    private boolean following;

    public UserFollowedEvent(User user, boolean following) {
        this.user = user;
        this.following = following;
    }

    public User getUser() {
        return user;
    }

    public boolean isFollowing() {
        return following;
    }
}
