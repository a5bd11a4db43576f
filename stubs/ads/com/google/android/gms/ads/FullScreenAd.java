/* Stand-in for the Google Mobile Ads SDK (not served here): every load succeeds with an empty ad. See README. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What the stand-in's full-screen ads share: showing reports shown, then dismissed, or failed when the activity is gone. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showFullScreen(Activity activity) {
        if (callback == null) {
            return;
        }
        FullScreenContentCallback shown = callback;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            shown.onAdFailedToShowFullScreenContent(new AdError("The activity to show the ad in is gone."));
            return;
        }
        shown.onAdShowedFullScreenContent();
        shown.onAdImpression();
        // Dismissed at once; the SDK's ad waits for the user.
        new Handler(Looper.getMainLooper()).post(shown::onAdDismissedFullScreenContent);
    }
}
