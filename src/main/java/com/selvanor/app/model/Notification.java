package com.selvanor.app.model;

import java.util.List;

/**
 * One notification of the current user. The type is one of the NotificationType codes; users,
 * video and contest are filled only for the types that have them.
 */
public class Notification {

    private String id;

    /**
     * Boxed as the response gives it; NotificationConverter gives false when the JSON has none.
     */
    private Boolean seen;

    private int notificationType;

    private List<User> users;

    private Video video;

    private Contest contest;

    public Notification(String id, Boolean seen, int notificationType, List<User> users, Video video, Contest contest) {
        this.id = id;
        this.seen = seen;
        this.notificationType = notificationType;
        this.users = users;
        this.video = video;
        this.contest = contest;
    }

    public String getId() {
        return id;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public List<User> getUsers() {
        return users;
    }

    public Video getVideo() {
        return video;
    }

    public Contest getContest() {
        return contest;
    }
}
