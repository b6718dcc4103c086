/*
 * Links a contest id to a PrizesResponse. Both references are stored as given by the constructor
 * and exposed read-only through getters.
 */
package com.selvanor.app.dal.webServices.dto;

public class ContestPrizesResponse {
    String mContestId;
    PrizesResponse mPrizesResponse;

    public ContestPrizesResponse(String contestId, PrizesResponse prizesResponse) {
        mContestId = contestId;
        mPrizesResponse = prizesResponse;
    }

    public String getContestId() {
        return mContestId;
    }

    public PrizesResponse getPrizesResponse() {
        return mPrizesResponse;
    }
}
