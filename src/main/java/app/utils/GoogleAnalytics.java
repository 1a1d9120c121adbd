package app.utils;

import android.content.Context;

import app.R;

import com.google.android.gms.analytics.HitBuilders;

import haibison.android.underdogs.NonNull;

public final class GoogleAnalytics {

    public enum Action {

        USER_KEPT_APP_FOR_3PLUS_DAYS,
        USER_OPENS_APP_AT_3RD_TIME;

        /**
         * Sends this action as an event hit, with the tracking id of the resources.
         */
        public void sendEvent(@NonNull Context context) {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(context)
                    .newTracker(context.getString(R.string.google_analytics__tracking_id))
                    .send(new HitBuilders.EventBuilder().setCategory("app").setAction(name()).build());
        }
    }
}
