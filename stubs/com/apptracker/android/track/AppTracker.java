/*
 * Stand-in for the Leadbolt SDK (not served here): it shows no ads; it keeps the module listener
 * and the session, so that a test's own call can fire the listener's events.
 */
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;

public class AppTracker {

    private static AppModuleListener moduleListener;
    private static String sessionApiKey;

    public static void setModuleListener(AppModuleListener listener) {
        moduleListener = listener;
    }

    public static void startSession(Context context, String apiKey, boolean autoCacheAds) {
        sessionApiKey = apiKey;
    }

    /** The stand-in's own. */
    public static AppModuleListener getModuleListener() {
        return moduleListener;
    }

    /** The stand-in's own: the API key of the started session, or null. */
    public static String getSessionApiKey() {
        return sessionApiKey;
    }
}
