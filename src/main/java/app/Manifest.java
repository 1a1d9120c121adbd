/*
 * Holds two permission-name strings as constants in a nested class, both starting with the same
 * prefix as BuildConfig.APPLICATION_ID.
 */
package app;

public final class Manifest {

  public Manifest() {}

  public static final class permission {

    public static final String C2D_MESSAGE                                                                                     = "radio.sin.auriculares.bluetooth.permission.C2D_MESSAGE";

    public static final String GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST                         = "radio.sin.auriculares.bluetooth.GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";
  }
}
