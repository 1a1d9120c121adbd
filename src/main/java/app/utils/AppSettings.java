/*
 * Reads and writes the app's settings in the default SharedPreferences: a start counter, the
 * country code sent to the web service, and, in the nested Ads class, the ad settings sync time,
 * the consent form flag and the consent status. Every write uses apply, so reads made right after
 * a write already see the new value while the disk write happens later.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentStatus;

import haibison.android.underdogs.NonNull;

import java.util.Locale;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public final class AppSettings {

    private static final String KEY_APP_START_COUNT = "app_start_count";
    private static final String KEY_WEB_SERVICE_COUNTRY_CODE = "web_service_country_code";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return the new count: 1 on the first start.
     */
    public static synchronized int incrementAppStartCount(@NonNull Context context) {
        // The method is synchronized so that two callers cannot both read the same old count. For
        // example, a stored 2 is written back as 3 and 3 is returned.
        int count = prefs(context).getInt(KEY_APP_START_COUNT, 0) + 1;
        prefs(context).edit().putInt(KEY_APP_START_COUNT, count).apply();
        return count;
    }

    /**
     * @return the web service's country code, in lower case; by default the device's country.
     */
    @NonNull
    public static String getWebServiceCountryCode(@NonNull Context context) {
        // Locale.ROOT makes the lowercasing the same in every device language, so "US" always
        // becomes "us".
        return prefs(context).getString(KEY_WEB_SERVICE_COUNTRY_CODE, Locale.getDefault().getCountry()).toLowerCase(Locale.ROOT);
    }

    public static final class Ads {

        private static final String KEY_LAST_SERVER_SYNCED = "ads.last_server_synced";
        private static final String KEY_USER_CONSENT_FORM_ENABLED = "ads.user_consent_form_enabled";
        private static final String KEY_ADMOB_CONSENT_STATUS = "ads.admob_consent_status";

        /**
         * @return the time of the last ad settings sync, 0 before any.
         */
        public static long getLastServerSynced(@NonNull Context context) {
            return prefs(context).getLong(KEY_LAST_SERVER_SYNCED, 0);
        }

        public static void setLastServerSynced(@NonNull Context context, long time) {
            prefs(context).edit().putLong(KEY_LAST_SERVER_SYNCED, time).apply();
        }

        public static boolean isUserConsentFormEnabled(@NonNull Context context) {
            return prefs(context).getBoolean(KEY_USER_CONSENT_FORM_ENABLED, false);
        }

        public static void setUserConsentFormEnabled(@NonNull Context context, boolean enabled) {
            prefs(context).edit().putBoolean(KEY_USER_CONSENT_FORM_ENABLED, enabled).apply();
        }

        public static void setAdMobConsentStatus(@NonNull Context context, @NonNull ConsentStatus status) {
            // The status is stored as the enum constant's name, for example PERSONALIZED.
            prefs(context).edit().putString(KEY_ADMOB_CONSENT_STATUS, status.name()).apply();
        }
    }
}
