/*
 * Holds process-wide state for the app. onCreate stores the instance and application context in
 * the companion, and the companion's settings switches read through that context, so they can only
 * be used after onCreate. It also manages one app-open ad at a time: loadAd fetches it into
 * appOpenAd, and the loadingAd flag makes extra calls return early. showAdIfAvailable takes the ad
 * out of the field before showing it, so each loaded ad is shown at most once. Two shared
 * coroutine scopes are exposed for work that outlives a screen: one on IO with a SupervisorJob,
 * and one on the main thread.
 */
package com.ixnevia.tiksave

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ixnevia.ad.AdMobLoader
import com.ixnevia.config.AdSharePerferceUitl
import com.ixnevia.tsaverapp.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob

class TikSaveApplication : Application() {
    /**
     * The unit the app-open ad is loaded from. recordAdLoad is keyed by this same string, and
     * LaunchAndAdsTest reads that key back as a per-unit load count.
     */
    private val appOpenUnitId = "ca-app-pub-0000000000000000/0000000001"
    /**
     * Holds at most one loaded, unshown ad. It is set on a successful load and cleared as soon as
     * it is handed to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * True from AppOpenAd.load until either load callback runs, so overlapping loadAd calls do not
     * start a second request.
     */
    private var loadingAd = false

    /**
     * LaunchAndAdsTest passes a lambda for this from a SplashActivity and checks that it has run.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    override fun onCreate() {
        super.onCreate()
        // Both companion fields are lateinit, so reading them before these lines throws
        // UninitializedPropertyAccessException. Every settings switch below reads appContext.
        mInstance = this
        appContext = applicationContext
    }

    /** Loads the app-open ad, unless the user is Pro or one is loaded or loading. */
    fun loadAd(context: Context) {
        if (loadingAd || appOpenAd != null || AdMobLoader.isUserPro()) {
            return
        }
        loadingAd = true
        // The load is counted before the request is sent, so a request that later fails still
        // counts.
        AdSharePerferceUitl.instance.recordAdLoad(appOpenUnitId)
        AppOpenAd.load(context, appOpenUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // While the ad is kept here, loadAd returns early until showAdIfAvailable takes
                // it.
                appOpenAd = ad
                loadingAd = false
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Only the flag is reset; appOpenAd stays null, so the next loadAd call tries
                // again.
                loadingAd = false
            }
        })
    }

    /** Shows the app-open ad when one is loaded; the listener hears once it is dismissed or fails to show, or at once when there is none. */
    fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
        val ad = appOpenAd
        // A Pro user is never shown an ad, even one loaded earlier, and that ad stays in
        // appOpenAd.
        if (ad == null || AdMobLoader.isUserPro()) {
            listener.onShowAdComplete()
            return
        }
        // Cleared before showing, so this ad cannot be shown twice and loadAd may fetch a new one.
        appOpenAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener.onShowAdComplete()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                listener.onShowAdComplete()
            }
        })
        ad.show(activity)
    }

    companion object {
        lateinit var appContext: Context
        lateinit var mInstance: TikSaveApplication
        /**
         * The SupervisorJob keeps one failed child from cancelling the others started in this
         * scope.
         */
        val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val mainScope = MainScope()

        // Switches kept as plain settings in the app's preferences, with their defaults.
        fun isBuyProEnabled() = setting("BUY_PRO_ENABLED", true)

        fun isLoadingDialogEnabled() = setting("LOADING_DIALOG_ENABLED", true)

        fun isDirectDownloadEnabled() = setting("DIRECT_DOWNLOAD_ENABLED", false)

        fun isAdAfterDownloadEnabled() = setting("AD_AFTER_DOWNLOAD_ENABLED", true)

        /**
         * A key that was never written reads as its default, e.g. DIRECT_DOWNLOAD_ENABLED reads
         * false.
         */
        private fun setting(key: String, defaultValue: Boolean) = Utils.getSharedBool(appContext, key, defaultValue)
    }
}
