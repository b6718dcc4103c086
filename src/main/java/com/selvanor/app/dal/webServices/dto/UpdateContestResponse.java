/*
 * Wraps a list of contest id strings, stored and returned by reference.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class UpdateContestResponse {
    List<String> mSeenContests;

    public UpdateContestResponse(List<String> seenContests) {
        mSeenContests = seenContests;
    }

    public List<String> getSeenContests() {
        return mSeenContests;
    }
}
