/*
 * Callbacks for a rewarded video ad: loaded, failed with an error code, closed, or a reward
 * granted.
 */
package pellarex.android.ads;

import com.google.android.gms.ads.reward.RewardItem;

public interface RewardedVideoEventListener {

    void onLoaded();

    void onFailedToLoad(int errorCode);

    void onClosed();

    void onRewarded(RewardItem rewardItem);
}
