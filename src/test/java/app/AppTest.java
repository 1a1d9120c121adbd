/*
 * Robolectric tests of the application's start-up and of how Leadbolt module events reach
 * listeners. The first test reads SDK state after Robolectric has created App, and compares it
 * with the app's resource values. The second test registers listeners in App's static lists, fires
 * each AppModuleListener event by hand through AppTracker.getModuleListener, and checks the exact
 * order in which the events arrive. It removes its listeners again, so that the static lists do
 * not carry over into later tests.
 */
package app;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellarex.android.ads.InterstitialEventListener;
import pellarex.android.ads.RewardedVideoEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpTheSdks() {
        // Robolectric has already created App by this point, so every SDK checked here was set up
        // by App's own start-up.
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app.getString(R.string.facebook_sdk__app_id), FacebookSdk.getApplicationId());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(app.getString(R.string.admob__app_id), MobileAds.getAppId());
        // AppTracker.getSessionApiKey returns the key passed to startSession, so this shows that
        // App started a Leadbolt session with the configured key.
        assertEquals(app.getString(R.string.leadbolt__api_key), AppTracker.getSessionApiKey());
    }

    @Test
    public void leadboltEventsFanOutToEveryListener() {
        final List<String> events = new ArrayList<>();
        InterstitialEventListener interstitial = new InterstitialEventListener() {
            public void onLoaded() { events.add("i loaded"); }
            public void onFailedToLoad(int errorCode) { events.add("i failed " + errorCode); }
            public void onClosed() { events.add("i closed"); }
        };
        RewardedVideoEventListener video = new RewardedVideoEventListener() {
            public void onLoaded() { events.add("v loaded"); }
            public void onFailedToLoad(int errorCode) { events.add("v failed " + errorCode); }
            public void onClosed() { events.add("v closed"); }
            public void onRewarded(RewardItem rewardItem) { events.add("v rewarded " + rewardItem); }
        };
        App.addLeadboltInterstitialEventListener(interstitial);
        // The same listener is added twice on purpose: the expected list shows that duplicates are
        // kept and each copy is called.
        App.addLeadboltInterstitialEventListener(interstitial);
        App.addLeadboltRewardedVideoEventListener(video);
        try {
            AppModuleListener listener = AppTracker.getModuleListener();
            // Every event goes first to both interstitial copies and then to the video listener.
            listener.onModuleLoaded("url");
            // A Leadbolt failure reaches every listener as AdRequest.ERROR_CODE_INTERNAL_ERROR,
            // whatever the error text was.
            listener.onModuleFailed("no fill", "url", false);
            listener.onModuleClosed("video", false);
            // A close with the video watched fully gives all three close events, then
            // onRewarded(null) to the rewarded-video listener only.
            listener.onModuleClosed("video", true);
            // Cached and clicked events are expected to reach no listener, so they add nothing to
            // the list.
            listener.onModuleCached("url");
            listener.onModuleClicked("video");
            String failed = " failed " + AdRequest.ERROR_CODE_INTERNAL_ERROR;
            assertEquals(Arrays.asList("i loaded", "i loaded", "v loaded", "i" + failed, "i" + failed, "v" + failed,
                    "i closed", "i closed", "v closed", "i closed", "i closed", "v closed", "v rewarded null"), events);

            events.clear();
            // Removing one copy leaves the other, so the load below still logs "i loaded" once.
            App.removeLeadboltInterstitialEventListener(interstitial);
            listener.onModuleLoaded("url");
            assertEquals(Arrays.asList("i loaded", "v loaded"), events);
        } finally {
            // This removes the remaining copy, and the video listener below, from App's static
            // lists.
            App.removeLeadboltInterstitialEventListener(interstitial);
            App.removeLeadboltRewardedVideoEventListener(video);
        }
    }
}
