/*
 * Holds the push message permission string as a compile-time constant.
 */
package com.lorvatia.aiTonghui;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lorvatia.aiTonghui.permission.JPUSH_MESSAGE";
  }
}
