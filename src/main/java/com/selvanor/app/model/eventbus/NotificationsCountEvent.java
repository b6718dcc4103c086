/*
 * Event that carries a notification count. MainActivity's subscriber saves the count and shows the
 * badged account tab icon when it is above zero.
 */
package com.selvanor.app.model.eventbus;

public class NotificationsCountEvent {

    private int notificationsCount;

    public NotificationsCountEvent(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }
}
