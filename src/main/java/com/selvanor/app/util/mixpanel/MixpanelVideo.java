/*
 * Holds the content id, audio pick and style of one recorded video; MixpanelUtil.recordVideo
 * copies these three values into the "Record video" event and its super properties.
 */
package com.selvanor.app.util.mixpanel;

public class MixpanelVideo {

    private String contentId;
    private String audioPick;
    private String style;

    public String getAudioPick() {
        return audioPick;
    }

    public void setAudioPick(String audioPick) {
        this.audioPick = audioPick;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
