/*
 * Holds a single temporary JWT string, set once by the constructor and returned unchanged.
 */
package com.selvanor.app.dal.webServices.dto;

public class TemporaryJwtResponse {
    String mTemporaryJwt;

    public TemporaryJwtResponse(String temporaryJwt) {
        mTemporaryJwt = temporaryJwt;
    }

    public String getTemporaryJwt() {
        return mTemporaryJwt;
    }
}
