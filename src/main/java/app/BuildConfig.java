package app;

public final class BuildConfig {

  public static final String TAG = "RUY_AB66D157_36";
  /** The flavors will be in something like ${flavorFirst}${flavorLast}. */
  public static final String  FLAVOR                  = "world10WorldRadio";
  public static final String  FLAVOR_FIRST            = "world10";
  public static final String  FLAVOR_LAST             = "worldRadio";
  public static final boolean FOR_TAKING_SCREENSHOTS  = false;
  public static final boolean IS_WORLD_RADIO          = true;
  public static final boolean DEBUG                   = false;
  public static final String  APPLICATION_ID          = "radio.sin.auriculares.bluetooth";
  public static final String  BUILD_TYPE              = "release";
  public static final int     VERSION_CODE            = 36;
  public static final String  VERSION_NAME            = "3.2.6";
}
