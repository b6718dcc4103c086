/*
 * Exception carrying a numeric error code and its own message; getMessage returns that message
 * instead of the superclass one, and the code stays -1 unless set by the constructor or
 * setErrorCode.
 */
package com.selvanor.app.dal.webServices.exceptions;

public class WebApiException extends Exception {

    private int mErrorCode = -1;
    private String mMessage;

    public WebApiException(String message) {
        mMessage = message;
    }

    public WebApiException(int errorCode, String message) {
        this.mErrorCode = errorCode;
        this.mMessage = message;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
