package pellarex.android.leadbolt;

import android.content.Context;
import android.text.TextUtils;

import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

/**
 * Leadbolt settings, read from the app's resources.
 */
public final class Leadbolt {

    /** Set by the app from its build's debug flag. */
    public static boolean DEBUG = false;

    public static boolean isEnabled(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.leadbolt__enabled);
    }

    /**
     * @return the API key, or {@code null} when the setting is empty.
     */
    @Nullable
    public static String getApiKey(@NonNull Context context) {
        String key = context.getString(R.string.leadbolt__api_key);
        return TextUtils.isEmpty(key) ? null : key;
    }
}
