/*
 * Holds a single id string, set once by the constructor.
 */
package com.selvanor.app.dal.webServices.dto;

public class ReportResponse {
    String mId;

    public ReportResponse(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }
}
