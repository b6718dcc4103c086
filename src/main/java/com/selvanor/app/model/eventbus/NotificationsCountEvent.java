package com.selvanor.app.model.eventbus;

/**
 * Carries the unread count. MainActivity stores it and shows the badged account tab icon only when
 * the count is above zero.
 */
public class NotificationsCountEvent {

    private int notificationsCound;

    public NotificationsCountEvent(int notificationsCound) {
        this.notificationsCound = notificationsCound;
    }

    public int getNotificationsCound() {
        return notificationsCound;
    }

    public void setNotificationsCound(int notificationsCound) {
        this.notificationsCound = notificationsCound;
    }
}
