/*
 * Holds a single contest id, set once by the constructor.
 */
package com.selvanor.app.dal.webServices.dto;

public class SuggestContestResponse {
    String mContestId;

    public SuggestContestResponse(String contestId) {
        mContestId = contestId;
    }

    public String getContestId() {
        return mContestId;
    }
}
