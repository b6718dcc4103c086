/*
 * Builds an AccountResponse from a JWT by decoding its payload segment and reading the id,
 * username and email claims, keeping the raw token alongside them.
 */
package com.selvanor.app.dal.webServices.converters;

import android.util.Base64;

import com.selvanor.app.dal.webServices.dto.AccountResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountConverter {

    public static AccountResponse fromJwt(String accessToken)
    {
        // Takes the text between the first and last dot, so a.b.c yields b. A token with no dot
        // makes substring throw.
        String encodedPayload = accessToken.substring(accessToken.indexOf(".") + 1, accessToken.lastIndexOf("."));
        // the JWT payload is base64url encoded
        String decodedPayload = new String(Base64.decode(encodedPayload, Base64.URL_SAFE));

        AccountResponse result = null;
        // optString gives an empty string for a missing claim. Unparseable payload JSON leaves
        // result null.
        try {
            JSONObject jsonObject = new JSONObject(decodedPayload);

            result = new AccountResponse(
                    jsonObject.optString("id"),
                    jsonObject.optString("username"),
                    jsonObject.optString("email"),
                    accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
