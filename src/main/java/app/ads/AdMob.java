package app.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.R;

import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

public final class AdMob {

    /**
     * @return whether this device can run the Mobile Ads SDK, which needs API 14 or higher.
     */
    public static boolean isSupported(@NonNull Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * @return the app id, or {@code null} when the setting is empty.
     */
    @Nullable
    public static String getAppId(@NonNull Context context) {
        String appId = context.getString(R.string.admob__app_id);
        return TextUtils.isEmpty(appId) ? null : appId;
    }

    public static String getPublisherId(@NonNull Context context) {
        return context.getString(R.string.admob__publisher_id);
    }
}
