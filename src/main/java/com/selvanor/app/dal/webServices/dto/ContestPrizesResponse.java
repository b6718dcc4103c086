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

    /**
     * The getter name is singular, but it returns the whole PrizesResponse given to the
     * constructor.
     */
    public PrizesResponse getPrizeResponse() {
        return mPrizesResponse;
    }
}
