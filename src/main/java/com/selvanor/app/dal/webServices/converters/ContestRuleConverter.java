/*
 * Maps a contest-rule object to its _id and to the nested rule converted by RuleConverter, each
 * null when its key is absent.
 */
package com.selvanor.app.dal.webServices.converters;

import com.selvanor.app.dal.webServices.dto.ContestRuleResponse;
import com.google.gson.JsonObject;

public class ContestRuleConverter {

    public static ContestRuleResponse fromJsonObject(JsonObject jsonObject) {
        return new ContestRuleResponse(
                jsonObject.has("_id")? jsonObject.get("_id").getAsString() : null,
                jsonObject.has("rule")? RuleConverter.fromJsonObject(jsonObject.get("rule").getAsJsonObject()) : null
                );
    }
}
