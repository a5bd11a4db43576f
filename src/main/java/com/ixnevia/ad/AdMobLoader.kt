/*
 * Checks that the user is not Pro before any ad request, and fetches ads through Google Mobile
 * Ads. Loads are fire-and-forget: refreshRewardedAd and refreshInterstitialAd record the request,
 * then the load callback parks each loaded ad in a map keyed by unit id.
 * showRewardOrInterstitialAd takes the ad out of its map, so each loaded ad is shown at most once.
 * initializeMobileAds starts the SDK and preloads one ad of each kind. gatherConsent and
 * canRequestAds wrap UMP, and none of the load methods checks canRequestAds itself. The shared
 * instance is the companion's adLoader.
 */
package com.ixnevia.ad

import analytics.AnalyticsLogger
import android.app.Activity
import android.view.View
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.ixnevia.billing.PurchasesBillingMananger
import com.ixnevia.config.AdSharePerferceUitl
import com.ixnevia.tiksave.TikSaveApplication

/** Consent, and the native, rewarded and interstitial ads a free user sees; a Pro user gets none. */
class AdMobLoader {
    /**
     * This is the rewarded unit preloaded by initializeMobileAds; waitingDownloadUnitId below is
     * the interstitial unit it preloads.
     */
    val rewardUnitId = "ca-app-pub-0000000000000000/0000000002"
    val waitingDownloadUnitId = "ca-app-pub-0000000000000000/0000000003"
    /**
     * Holds at most one ready ad per unit id. Entries are added only by a successful load and are
     * removed when shown.
     */
    private val rewardedAds = HashMap<String, RewardedAd>()
    private val interstitialAds = HashMap<String, InterstitialAd>()

    interface OnConsentGatheringCompleteListener {
        fun onConsentGatheringComplete(formError: FormError?)
    }

    /** Loads and shows UMP's consent form when it is required, then reports the outcome. */
    fun gatherConsent(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            listener.onConsentGatheringComplete(formError)
        }
    }

    /**
     * Reads the consent state through the application context, so it needs no activity.
     */
    fun canRequestAds(): Boolean = UserMessagingPlatform.getConsentInformation(TikSaveApplication.appContext).canRequestAds()

    fun initializeMobileAds() {
        MobileAds.initialize(TikSaveApplication.appContext)
        refreshRewardedAd(rewardUnitId)
        refreshInterstitialAd(waitingDownloadUnitId)
    }

    fun loadNativeAd(activity: Activity?, templateView: TemplateView, unitId: String) {
        // A null activity or a Pro user returns before recordAdLoad, so nothing is counted.
        if (activity == null || isUserPro()) {
            return
        }
        // The load is recorded before the request is sent, so a load that later fails is still
        // counted.
        AdSharePerferceUitl.instance.recordAdLoad(unitId)
        AdLoader.Builder(activity, unitId).forNativeAd { nativeAd ->
            templateView.setNativeAd(nativeAd)
            templateView.visibility = View.VISIBLE
        }.build().loadAd(AdRequest.Builder().build())
    }

    fun refreshRewardedAd(unitId: String) {
        if (isUserPro()) {
            return
        }
        AdSharePerferceUitl.instance.recordAdLoad(unitId)
        RewardedAd.load(TikSaveApplication.appContext, unitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // A second load for the same unit replaces the ad waiting there. A failed load
                // leaves the map unchanged, because only onAdLoaded is overridden.
                rewardedAds[unitId] = ad
            }
        })
    }

    fun refreshInterstitialAd(unitId: String) {
        if (isUserPro()) {
            return
        }
        AdSharePerferceUitl.instance.recordAdLoad(unitId)
        InterstitialAd.load(TikSaveApplication.appContext, unitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAds[unitId] = ad
            }
        })
    }

    /** Shows the rewarded ad when one is loaded, else the interstitial; nothing when neither is. */
    fun showRewardOrInterstitialAd(activity: Activity?, rewardId: String, interstitialId: String, callback: FullScreenContentCallback, eventName: String) {
        if (activity == null || isUserPro()) {
            return
        }
        // Removing the ad, not just reading it, stops it from being shown twice. Nothing here
        // loads a replacement, so a caller has to call refreshRewardedAd again.
        val rewardedAd = rewardedAds.remove(rewardId)
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(callback)
            // The reward listener is empty. The caller learns the outcome only through the
            // FullScreenContentCallback.
            rewardedAd.show(activity) {}
        } else {
            // With neither ad ready, the method returns here, before the event below is logged.
            val interstitialAd = interstitialAds.remove(interstitialId) ?: return
            interstitialAd.setFullScreenContentCallback(callback)
            interstitialAd.show(activity)
        }
        // The event is logged only after one of the two ads has been shown.
        AnalyticsLogger.getInstance().logEvent(eventName)
    }

    companion object {
        val adLoader = AdMobLoader()
        /**
         * A lambda, so the Pro state is read again on every check rather than once when the class
         * loads.
         */
        val isUserPro: () -> Boolean = { PurchasesBillingMananger.sPurchasesBillingMananger.isProUser() }
    }
}
