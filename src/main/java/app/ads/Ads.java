package app.ads;

import android.content.Context;

import app.utils.AppSettings;

import haibison.android.underdogs.NonNull;

public final class Ads {

    /**
     * @return the flag that the last ad settings sync stored; false before any.
     */
    public static boolean isUserConsentFormEnabled(@NonNull Context context) {
        return AppSettings.Ads.isUserConsentFormEnabled(context);
    }
}
