/*
 * Wraps a list of ContestResponse items, stored and returned by reference without copying.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class ContestsResponse {
    List<ContestResponse> mContestResponses;

    public ContestsResponse(List<ContestResponse> contestResponses) {
        mContestResponses = contestResponses;
    }

    public List<ContestResponse> getContestResponses() {
        return mContestResponses;
    }
}
