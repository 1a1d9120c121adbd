/* Stand-in for the Leadbolt SDK (not served here): its module events. */
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onModuleLoaded(String targetUrl);

    void onModuleFailed(String error, String targetUrl, boolean callbackFromCache);

    void onModuleClosed(String type, boolean isVideoWatchedFully);

    void onModuleCached(String targetUrl);

    void onModuleClicked(String type);
}
