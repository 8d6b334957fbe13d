/*
 * Holds the full names of the app's custom permissions for its push channels as compile-time
 * constants. Each name is prefixed with the app package, so code can refer to a permission without
 * repeating the string.
 */
package com.ralbetra.shop;

public final class Manifest {
  public static final class permission {
    public static final String PROCESS_PUSH_MSG_PERMISSION = "com.ralbetra.shop.permission.PROCESS_PUSH_MSG";
    public static final String MIPUSH_RECEIVE_PERMISSION = "com.ralbetra.shop.permission.MIPUSH_RECEIVE";
    public static final String PUSH_MESSAGE_PERMISSION = "com.ralbetra.shop.push.permission.MESSAGE";
    public static final String C2D_MESSAGE_PERMISSION = "com.ralbetra.shop.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE_PERMISSION = "com.ralbetra.shop.permission.JPUSH_MESSAGE";
  }
}
