package com.selvanor.app.model.eventbus;

/**
 * To post the event:
 *
 * EventBus.getDefault().post(new UserProfileUpdateEvent());
 *
 * To subscribe to the event, annotate a method taking this type with Subscribe.
 */
public class UserProfileUpdateEvent {

    /**
     * Carries no data. Subscribers have to reload the profile themselves.
     */
    public UserProfileUpdateEvent() {
    }
}
