/*
 * Wraps a list of NotificationResponse items. The list reference is stored and returned exactly as
 * given.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class NotificationsResponse {
    List<NotificationResponse> mNotificationResponses;

    public NotificationsResponse(List<NotificationResponse> notificationResponses) {
        mNotificationResponses = notificationResponses;
    }

    public List<NotificationResponse> getNotificationResponses() {
        return mNotificationResponses;
    }
}
