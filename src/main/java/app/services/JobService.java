/*
 * Runs two background jobs from intents made by its nested builder: sending one analytics event,
 * and fetching the ad settings so that the consent form flag and the sync time land in
 * AppSettings.Ads. As an IntentService it handles the intents one at a time on a worker thread,
 * which keeps the blocking network fetch off the main thread.
 */
package app.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.App;
import app.utils.AppSettings;
import app.utils.GoogleAnalytics;

import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;

import org.json.JSONObject;

/**
 * Runs short background jobs, one at a time.
 */
public class JobService extends IntentService {

    static final String ACTION_SEND_ANALYTICS_EVENT = JobService.class.getName() + ".SEND_ANALYTICS_EVENT";
    static final String ACTION_UPDATE_AD_SETTINGS = JobService.class.getName() + ".UPDATE_AD_SETTINGS";
    private static final String EXTRA_ANALYTICS_ACTION = JobService.class.getName() + ".ANALYTICS_ACTION";

    /** The ad settings' key of the consent form flag. */
    private static final String AD_SETTING_USER_CONSENT_FORM_ENABLED = "user_consent_form_enabled";

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, String action) {
            this.context = context;
            this.intent = new Intent(action, null, context, JobService.class);
        }

        @NonNull
        public static IntentBuilder newAnalyticsEventSender(@NonNull Context context, @NonNull GoogleAnalytics.Action action) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_SEND_ANALYTICS_EVENT);
            // The enum constant travels as its name in a string extra, and onHandleIntent turns it
            // back with valueOf.
            builder.intent.putExtra(EXTRA_ANALYTICS_ACTION, action.name());
            return builder;
        }

        @NonNull
        public static IntentBuilder newAdSettingsUpdater(@NonNull Context context) {
            return new IntentBuilder(context, ACTION_UPDATE_AD_SETTINGS);
        }

        public void start() {
            context.startService(intent);
        }

        /** {@link PendingIntent#FLAG_IMMUTABLE} is added to the flags. */
        @NonNull
        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    private final Go go = App.newGo("JobService");

    public JobService() {
        super("JobService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an action other than these two does nothing.
        if (intent == null)
            return;
        if (ACTION_SEND_ANALYTICS_EVENT.equals(intent.getAction())) {
            GoogleAnalytics.Action.valueOf(intent.getStringExtra(EXTRA_ANALYTICS_ACTION)).sendEvent(this);
        } else if (ACTION_UPDATE_AD_SETTINGS.equals(intent.getAction())) {
            try {
                // Any failure here is only logged, and then neither setting is written: a network
                // error, a non-200 status, bad JSON or a missing key.
                JSONObject settings = RadioWebService.ServerFactory.getServer(this).fetchAdSettings(this);
                AppSettings.Ads.setUserConsentFormEnabled(this, settings.getBoolean(AD_SETTING_USER_CONSENT_FORM_ENABLED));
                // This is written only after the flag, so a nonzero sync time means the flag came
                // from the server at least once.
                AppSettings.Ads.setLastServerSynced(this, System.currentTimeMillis());
            } catch (Exception e) {
                go.e(e);
            }
        }
    }
}
