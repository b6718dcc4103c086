/*
 * Callback with one method for a typed result and one for an Exception.
 */
package com.selvanor.app.dal.webServices;

public interface OnResponseCallback<T>{
    void onSuccess(T data);
    void onFailure(Exception e);
}
