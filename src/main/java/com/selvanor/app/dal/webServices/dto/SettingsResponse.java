/*
 * Holds one push setting as a boxed Boolean, which may be null as well as true or false. It can be
 * replaced through its setter.
 */
package com.selvanor.app.dal.webServices.dto;

public class SettingsResponse {

    private Boolean pushEnabled;

    public SettingsResponse(Boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public Boolean getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(Boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
