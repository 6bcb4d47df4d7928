/*
 * Holds two permission names as string constants in a nested class, for use in code.
 */
package com.welvonor.eopen;

public final class Manifest {
  public static final class permission {
    public static final String CLEAR_APP_USER_DATA = "android.permission.CLEAR_APP_USER_DATA";

    public static final String JPUSH_MESSAGE = "com.welvonor.eopen.permission.JPUSH_MESSAGE";
  }
}
