/*
 * Describes one notification: an id, an integer type, a seen flag, and optional users, contest and
 * video payloads. The constructor takes only the id, type and seen flag. The three payloads start
 * as null and are attached afterwards through their setters, and every field can be replaced
 * later.
 */
package com.selvanor.app.dal.webServices.dto;

public class NotificationResponse {

    private String mId;

    private int notificationType;

    /**
     * A boxed Boolean, so it can be null as well as true or false. Unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean seen;

    private UsersResponse users;

    private ContestResponse contest;

    private VideoResponse video;

    /**
     * The users, contest and video fields are left null here, so getters for them return null
     * until the matching setter runs.
     */
    public NotificationResponse(String id, int notificationType, Boolean seen) {
        this.mId = id;
        this.notificationType = notificationType;
        this.seen = seen;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public UsersResponse getUsers() {
        return users;
    }

    public void setUsers(UsersResponse users) {
        this.users = users;
    }

    public ContestResponse getContest() {
        return contest;
    }

    public void setContest(ContestResponse contest) {
        this.contest = contest;
    }

    public VideoResponse getVideo() {
        return video;
    }

    public void setVideo(VideoResponse video) {
        this.video = video;
    }
}
