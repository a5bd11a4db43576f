/* Stand-in for the Google Mobile Ads SDK (not served here): every load succeeds with an empty ad. See README. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static void load(Context context, String unitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // Always succeeds; the SDK's load can fail.
        AdLoadCallback.deliver(callback, new AppOpenAd());
    }

    public void show(Activity activity) {
        showFullScreen(activity);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
