/*
 * Exposes this app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.selvanor.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selvanor.app.permission.C2D_MESSAGE";
  }
}
