/* Stand-in for Google's Mobile Ads SDK (not served here): it keeps the app id it is given and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    /** The stand-in's own: the app id of the last initialize(), or null. */
    public static String getAppId() {
        return appId;
    }
}
