/*
 * Sets up process-wide services when the app starts: it copies the build's debug flag into three
 * helper classes, starts the Facebook SDK and Mobile Ads when configured, starts Fresco, and opens
 * a Leadbolt session. Leadbolt module events are fanned out to listeners kept in two static lists,
 * which other components fill and empty through the static add and remove methods. Android calls
 * attachBaseContext before onCreate, so MultiDex is installed before any of this setup runs.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import dik.arch.Da;

import pellarex.android.ad_mob.AdMob;
import pellarex.android.ads.InterstitialEventListener;
import pellarex.android.ads.RewardedVideoEventListener;
import pellarex.android.leadbolt.Leadbolt;

import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The global application class. This class is also the central place for methods that aren't bounded within other components.
 */
public final class App extends Application {

    @SuppressWarnings("unused")
    @NonNull
    public static Go newGo(@Nullable String subTag) {
        // Every Go made here shares the build's TAG and differs only by the optional sub-tag.
        return new Go(BuildConfig.TAG, subTag);
    }

    /**
     * This list is static, so it lives as long as the process and keeps each listener reachable
     * until it is removed. Adding the same listener twice makes it get each event twice.
     */
    private static final List<InterstitialEventListener> LEADBOLT_INTERSTITIAL_EVENT_LISTENERS = new ArrayList<>();

    public static void addLeadboltInterstitialEventListener(InterstitialEventListener l) {
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.add(l);
    }

    public static void removeLeadboltInterstitialEventListener(InterstitialEventListener l) {
        // Removes only the first matching entry, and does nothing if the listener is absent.
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.remove(l);
    }

    private static final List<RewardedVideoEventListener> LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS = new ArrayList<>();

    public static void addLeadboltRewardedVideoEventListener(RewardedVideoEventListener l) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.add(l);
    }

    public static void removeLeadboltRewardedVideoEventListener(RewardedVideoEventListener l) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.remove(l);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Lets the three helpers follow the build type, so debug behaviour is on only in debug
        // builds.
        Da.DEBUG = BuildConfig.DEBUG;
        AdMob.DEBUG = BuildConfig.DEBUG;
        Leadbolt.DEBUG = BuildConfig.DEBUG;

        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)) {
            // The Facebook SDK is started only when the resource flag is true and the device runs
            // API 15 or higher; otherwise it is skipped without any fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                FacebookSdk.setApplicationId(getString(R.string.facebook_sdk__app_id));
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);
            }
        }

        Fresco.initialize(getApplicationContext());

        // Fully qualified because the imported AdMob class from the pellarex package has the same
        // simple name.
        if (app.ads.AdMob.isSupported(this)) {
            String appId = app.ads.AdMob.getAppId(this);
            // A null app id skips Mobile Ads setup entirely.
            if (appId != null) {
                MobileAds.initialize(getApplicationContext(), appId);
            }
        }

        // Setup Leadbolt SDK
        if (Leadbolt.isEnabled(this)) {
            String apiKey = Leadbolt.getApiKey(this);
            if (apiKey != null) {
                // The listener is registered before startSession, so it is already in place for
                // any module event the session triggers.
                AppTracker.setModuleListener(new AppModuleListener() {
                    @Override
                    public void onModuleLoaded(String targetUrl) {
                        // Each Leadbolt event goes to both lists, interstitial listeners first,
                        // whatever the ad type.
                        for (InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS) {
                            l.onLoaded();
                        }
                        for (RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS) {
                            l.onLoaded();
                        }
                    }

                    @Override
                    public void onModuleFailed(String error, String targetUrl, boolean callbackFromCache) {
                        for (InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS) {
                            // Leadbolt's error text is dropped; every failure is reported as the
                            // internal-error code.
                            l.onFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                        for (RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS) {
                            l.onFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }

                    @Override
                    public void onModuleClosed(String type, boolean isVideoWatchedFully) {
                        for (InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS) {
                            l.onClosed();
                        }
                        for (RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS) {
                            l.onClosed();
                            // A fully watched video gives each rewarded listener onClosed and then
                            // onRewarded with a null argument.
                            if (isVideoWatchedFully) {
                                l.onRewarded(null);
                            }
                        }
                    }

                    // Cache and click events are ignored and reach no listener.
                    @Override
                    public void onModuleCached(String targetUrl) {
                    }

                    @Override
                    public void onModuleClicked(String type) {
                    }
                });
                AppTracker.startSession(getApplicationContext(), apiKey, true);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because the base context must be attached first.
        MultiDex.install(this);
    }

}
