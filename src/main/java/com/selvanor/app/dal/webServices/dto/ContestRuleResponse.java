/*
 * Links a contest id to a RuleResponse. Both references are stored as passed and returned through
 * getters.
 */
package com.selvanor.app.dal.webServices.dto;

public class ContestRuleResponse {
    String mContestId;
    RuleResponse mRuleResponse;

    public ContestRuleResponse(String contestId, RuleResponse ruleResponse) {
        mContestId = contestId;
        mRuleResponse = ruleResponse;
    }

    public String getContestId() {
        return mContestId;
    }

    public RuleResponse getRuleResponse() {
        return mRuleResponse;
    }
}
