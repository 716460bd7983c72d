/*
 * Holds the app's custom message permission name as a string constant.
 */
package net.sollevo.fake;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "net.sollevo.fake.permission.C2D_MESSAGE";
  }
}
