/*
 * Single-method callback that hands a result of type T back to its caller.
 */
package com.selvanor.app.util;

public interface OnReturnCallback<T>
{
   public void onReturn(T returnData);
}
