/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.selmerix.cmarket;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.selmerix.cmarket.permission.JPUSH_MESSAGE";
  }
}
