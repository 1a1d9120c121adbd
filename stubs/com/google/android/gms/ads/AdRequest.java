/* Stand-in for Google's Mobile Ads SDK (not served here): the error code that the app names. */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
}
