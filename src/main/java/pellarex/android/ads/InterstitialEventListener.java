/*
 * Callbacks for an interstitial ad: loaded, failed with an error code, or closed.
 */
package pellarex.android.ads;

public interface InterstitialEventListener {

    void onLoaded();

    void onFailedToLoad(int errorCode);

    void onClosed();
}
