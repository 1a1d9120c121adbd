/* Stand-in for Google Analytics (not served here): each hit is written to android.util.Log, tag GoogleAnalytics. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "tid=" + trackingId + " " + hit);
    }
}
