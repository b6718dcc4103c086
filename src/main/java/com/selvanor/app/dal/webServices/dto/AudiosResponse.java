/*
 * Wraps a list of AudioResponse items. The list reference is stored and returned as passed, not
 * copied, so a null or shared list passes straight through.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class AudiosResponse {
    List<AudioResponse> mAudioResponses;

    public AudiosResponse(List<AudioResponse> audioResponses) {
        mAudioResponses = audioResponses;
    }

    public List<AudioResponse> getAudioResponses() {
        return mAudioResponses;
    }
}
