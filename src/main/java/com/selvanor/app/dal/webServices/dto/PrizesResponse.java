/*
 * Wraps a list of PrizeResponse items, stored and returned by reference without copying.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class PrizesResponse {
    List<PrizeResponse> mPrizeResponses;

    public PrizesResponse(List<PrizeResponse> prizeResponses) {
        mPrizeResponses = prizeResponses;
    }

    public List<PrizeResponse> getPrizeResponses() {
        return mPrizeResponses;
    }
}
