/* Stand-in for the Google Mobile Ads SDK (not served here): every load succeeds with an empty ad. See README. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String unitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdLoadCallback.deliver(callback, new RewardedAd());
    }

    /**
     * Listener never called; the SDK reports rewards.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showFullScreen(activity);
    }
}
