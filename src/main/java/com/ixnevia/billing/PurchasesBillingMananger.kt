/*
 * Wraps the Play Billing client to keep one persisted "pro" flag for subscription users and to
 * start subscription purchases. Building an instance starts the connection. A successful setup
 * queries owned subscriptions and loads details for three subscription products. A failed setup
 * replays the cached flag to listeners and schedules a delayed reconnect. New purchases reported
 * by the client are acknowledged, which stores the flag, calls the callback saved by the latest
 * launchBillingFlow and notifies proStatusListeners. The flag lives in shared preferences under
 * proPrefKey, so isProUser answers from the last stored value without contacting the billing
 * service.
 */
package com.ixnevia.billing

import analytics.AnalyticsLogger
import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixnevia.tiksave.TikSaveApplication
import com.ixnevia.tsaverapp.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only one instance is meant to be used, through the lazily created one in the companion, which is
 * built with the application instance as its Context.
 */
class PurchasesBillingMananger(context: Context) {
    private val tag = PurchasesBillingMananger::class.java.simpleName
    private val mContext: Context = context
    private val weeklySubSku = "basic_pro_7_days_subscription" //每周订阅类型id
    private val monthlySubSku = "basic_pro_month_subscription" //每月订阅类型id
    private val yearlySubSku = "basic_pro_year_subscription" //每年订阅类型id
    private val weekly2023SubSku = "basic_pro_7_days_subscription_2023" //每周订阅类型id
    private val monthly2023SubSku = "basic_pro_month_subscription_2023" //每月订阅类型id
    private val yearly2023SubSku = "basic_pro_year_subscription_2023" //每年订阅类型id
    /**
     * Holds the callback saved by the most recent launchBillingFlow; a later launch replaces an
     * earlier one, and it is only invoked when acknowledging a new purchase finishes.
     */
    private var mFlowCallback: ((Boolean) -> Unit)? = null
    /**
     * Stays null until the first successful queryProductDetails, is replaced on each later
     * success, and is left unchanged when a query fails.
     */
    private var productDetailsList: List<ProductDetails>? = null
    fun getProductDetailsList(): List<ProductDetails>? {
        return productDetailsList
    }

    /**
     * Each listener gets the pro flag after every purchase query, failed setup and successful
     * acknowledgment, so it may be called repeatedly with the same value.
     */
    val proStatusListeners: MutableList<(Boolean) -> Unit> = mutableListOf()

    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult, list: List<Purchase>? ->
            Log.d(tag, "PurchasesUpdatedListener")
            // A success event is logged once per purchase, so a list of two purchases produces two
            // "billing_user_success" events.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (purchase in list) {
                    handlePurchase(purchase)
                    AnalyticsLogger.getInstance().logEvent("billing_user_success")
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                //用户取消
                Log.d(tag, "purchasesUpdatedListener BillingResponseCode.USER_CANCELED");
                AnalyticsLogger.getInstance().logEvent("billing_user_canceled")
            } else {
                //异常
                Log.d(tag, "purchasesUpdatedListener BillingResponseCode.ERROR:" + billingResult.responseCode);
                AnalyticsLogger.getInstance().logEvent("billing_user_error")
            }
        }

    /**
     * Because pending purchases are enabled, a purchase can arrive in the PENDING state;
     * handlePurchase leaves it alone until the client reports it as PURCHASED.
     */
    private var billingClient = BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    private val proPrefKey = "KEY_USER_PRO"
    /**
     * Counts reconnects scheduled after failed setups and is reset to 0 by the next successful
     * setup.
     */
    private var reconnectAttempts = 0


    private fun startConnection() {

        billingClient.startConnection(billingClientListener)
    }

    private val shortDelayMillis: Long = 5 * 1000L
    private val longDelayMillis: Long = 15 * 1000L

    /**
     * For example, while fewer than 10 retries have been counted each wait is 5000 ms, and from
     * the tenth on each wait is 15000 ms.
     */
    private fun computeRetryDelay(): Long {
        return if (reconnectAttempts < 10) {
            shortDelayMillis
        } else {
            longDelayMillis
        }
    }

    private val billingClientListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(tag, "onBillingSetupFinished is Ok");
                // Owned subscriptions are refreshed before product details are requested, so
                // listeners get a current flag on every successful connection.
                queryPurchases("subs")
                queryProductDetails()
                reconnectAttempts = 0
            } else {
                Log.d(
                    tag,
                    "onBillingSetupFinished is failed " + billingResult.debugMessage + " error:" + billingResult.responseCode + " debug:" + billingResult.debugMessage
                );
                // Listeners still receive the last stored flag even though the billing service
                // could not be reached.
                dispatchCachedProStatus()
                // The wait runs on the IO scope and the reconnect is then issued on the main
                // thread, and the attempt counter is raised only after that call returns.
                TikSaveApplication.ioScope.launch {
                    // 延迟重试
                    delay(computeRetryDelay())
                    withContext(Dispatchers.Main) {
                        startConnection()
                    }
                    reconnectAttempts += 1
                }

            }
        }

        // Only logs; nothing here starts a new connection.
        override fun onBillingServiceDisconnected() {
            Log.d(tag, "onBillingServiceDisconnected");
        }
    }

    /**
     * Starting the connection during construction means the first access to the companion instance
     * already triggers the purchase and product queries.
     */
    init {
        billingClient.startConnection(billingClientListener)
    }

    /**
     * On success the stored flag is overwritten with what the returned list shows, so an empty
     * list, for example after a subscription lapses, saves false. On failure the list is ignored
     * and the cached value is replayed instead.
     */
    private fun updateProStatus(isOK: Boolean, list: List<Purchase>?) {
        if (isOK) {
            val isPro = containsPurchasedItem(list)
            Utils.setSharedBool(TikSaveApplication.mInstance, proPrefKey, isPro)
            proStatusListeners.forEach {
                it(isPro)
                Log.d(tag, "queryPurchasesAsync isPro:" + containsPurchasedItem(list));
            }
        } else {
            dispatchCachedProStatus()
        }

    }

    private fun dispatchCachedProStatus() {
        // The default of false makes a key that was never written report a non-pro user.
        val cachedPro = Utils.getSharedBool(TikSaveApplication.mInstance, proPrefKey, false)
        proStatusListeners.forEach { it.invoke(cachedPro) }
    }

    /**
     * The optional consumer is called only on success, after the stored flag and the listeners
     * have been updated, and it is never called on failure.
     */
    fun queryPurchases(skuType: String, responseConsumer: ((List<Purchase>) -> Unit)? = null) {
        Log.d(tag, "queryPurchasesAsync skuType:" + skuType);
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("subs").build()
        billingClient.queryPurchasesAsync(queryPurchasesParams, object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag, "queryPurchasesAsync skuType:" + skuType + " ok");
                    updateProStatus(true, purchaseList)
                    responseConsumer?.invoke(purchaseList)
                } else {
                    Log.d(tag, "queryPurchasesAsync skuType:" + skuType + " failed");
                    updateProStatus(false, purchaseList)

                }

            }
        })


    }

    /**
     * Returns only what was last stored, so it can be stale until a purchase query or an
     * acknowledgment writes a new value.
     */
    fun isProUser(): Boolean {
        return Utils.getSharedBool(TikSaveApplication.mInstance, proPrefKey, false)
    }

    /**
     * Acts only on purchases that are PURCHASED and not yet acknowledged. Already acknowledged
     * purchases change nothing here and are reflected through queryPurchases instead.
     */
    fun handlePurchase(purchase: Purchase) {
        Log.d(tag, "handlePurchase purchase:" + purchase.originalJson);

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                // acknowledge
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // Acknowledgment is what the Play Billing Library requires to keep a purchase, and
                // the pro flag is only set once it succeeds.
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams
                ) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        //完成
                        Log.d(tag, "acknowledgePurchase success");
                        Utils.setSharedBool(
                            TikSaveApplication.mInstance,
                            proPrefKey,
                            true
                        )
                        mFlowCallback?.invoke(true)
                        AnalyticsLogger.getInstance().logEvent("billing_user_ack_success")
                        proStatusListeners.forEach { it(true) }
                    } else {
                        //处理Error
                        Log.d(tag, "acknowledgePurchase failed Error:" + billingResult.responseCode);
                        // On failure the flag and the listeners are left untouched; only the flow
                        // callback hears false.
                        mFlowCallback?.invoke(false)
                        AnalyticsLogger.getInstance().logEvent("billing_user_ack_failed")
                    }
                }
            }
        }

    }

    /**
     * Returns true when at least one purchase is PURCHASED; null or empty input gives false, and
     * for example a list of one PENDING and one PURCHASED entry gives true.
     */
    fun containsPurchasedItem(purchases: List<Purchase>?): Boolean {
        var isPro = false;
        purchases?.let {
            for (purchase in it) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        isPro = true
                    }
                    else -> {

                    }
                }
            }
        }
        return isPro
    }

    fun launchBillingFlow(
        activity: Activity,
        productDetails: ProductDetails,
        requestCode: Int,
        callback: ((Boolean) -> Unit)?
    ) {
        Log.d(tag, "launchBillingFlow")
        try {
            // The callback is stored before anything that can throw, so it stays registered even
            // if launching fails and the exception is only logged.
            mFlowCallback = callback

            // Only the first subscription offer is used; when a product has no offers the token
            // falls back to an empty string.
            val offerDetails = productDetails.subscriptionOfferDetails?.get(0)
            val token = offerDetails?.offerToken
            var productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(token ?: "")
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            val result = billingClient.launchBillingFlow(activity, billingFlowParams)
            result.responseCode
        } catch (e: Exception) {
            e.message?.let { Log.d(tag, it) }
        }
    }

    fun queryProductDetails(callback: ((List<ProductDetails>?) -> Unit)? = null) {


        // Only the three subscription ids ending in 2023 are requested.
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(weekly2023SubSku)
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(monthly2023SubSku)
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(yearly2023SubSku)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()


        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(tag, "onSkuDetailsResponse is Ok ");
                // Logs each product's price taken from the first pricing phase of its first offer,
                // or null when there is no offer.
                for (productDetails in productDetailsList) {
                    var productId = productDetails.productId
                    var title = productDetails.title
                    val offerDetails = productDetails.subscriptionOfferDetails
                    val pricingPhase: ProductDetails.PricingPhase? =
                        offerDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
                    val priceString = pricingPhase?.formattedPrice
                    Log.d(tag, "onSkuDetailsResponse ${productId}, ${title}, price:${priceString}");
                }
                // The stored list is replaced before the callback runs, so the callback and
                // getProductDetailsList see the same result.
                this.productDetailsList = productDetailsList
                callback?.invoke(productDetailsList)

            } else {
                Log.d(tag, "onSkuDetailsResponse is failed " + billingResult.debugMessage);
                // On failure the callback receives null, while the previously stored list remains
                // available.
                callback?.invoke(null)
            }
        }
    }


    companion object {
        /**
         * The synchronized lazy delegate creates the instance once, on first access, even when
         * several threads ask for it at the same time.
         */
        val sPurchasesBillingMananger: PurchasesBillingMananger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PurchasesBillingMananger(TikSaveApplication.mInstance)
        }
    }


}
