/*
 * Presents a subscription dialog that either lists purchasable plans as selectable price cards or,
 * for a pro user, shows a pro-user panel instead. onCreate sets up the window and the description
 * rows. refresh then queries purchases and does one of three things: shows the pro panel, renders
 * product details that are already cached, or requests the details and hides the dialog until
 * onSkusLoaded renders them and shows it again. Cards are stored in priceViews by list index, and
 * selectedIndex marks the chosen one. updatePriceItemBackground keeps both of these in step with
 * each card's background.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.LayoutDirection
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.android.billingclient.api.ProductDetails
import com.ixnevia.billing.PurchasesBillingMananger
import com.ixnevia.tiksave.R
import com.ixnevia.tiksave.TikSaveApplication
import com.ixnevia.tsaverapp.util.AppUtils
import kotlinx.coroutines.launch

/**
 * onStartSubscription receives the tapped card's product details and its position in the product
 * list.
 */
class SubscriptionDialog constructor(context: Context, private val onStartSubscription: (skuDetails: ProductDetails , index: Int) -> Unit) : Dialog(context) {
    private val TAG: String = SubscriptionDialog::class.java.simpleName
    private lateinit var ll_buy_price_items: LinearLayout
    private lateinit var ll_you_are_pro_user: LinearLayout
    private lateinit var descViewList: LinearLayout
    private lateinit var iv_close: View
    /**
     * Holds the description rows currently displayed. fillDescriptions refills it on every call,
     * and updateProView later changes their icons.
     */
    private var descItems: ArrayList<DescriptionRowView> = ArrayList()

    /**
     * Index into priceViews of the selected card. It starts at 0 because addPriceItems preselects
     * the first card.
     */
    private var selectedIndex = 0

    /**
     * Maps list index to a pair of (selected flag, card view). Insertion order follows the product
     * list, which is the order in which listeners are attached.
     */
    private val priceViews = LinkedHashMap<Int, Pair<Boolean, PriceItemView>>()

    /**
     * Maps product ids to localized plan titles. A product whose id is not a key here gets an
     * empty title in addPriceItems.
     */
    private val skuTitles = mapOf(
            "basic_pro_7_days_subscription_2023" to context.getString(R.string.weekly_basic_pro),
            "basic_pro_month_subscription_2023" to context.getString(R.string.monthly_basic_pro),
            "basic_pro_year_subscription_2023" to context.getString(R.string.yearly_basic_pro))


    private var loading = false

    /**
     * Rebuilds the description panel and switches the dialog to the price view, hiding the pro
     * panel. Callers such as refresh may switch it back right afterwards.
     */
    private fun fillDescriptions() {
        val item1 = DescriptionRowView(this.context)
        item1.setItem(
                R.drawable.ic_subscription_item,
                context.getString(R.string.remove_voice_download_with_ads),
                context.getString(R.string.detail_remove_ads),
        )

        val item2 = DescriptionRowView(this.context)
        item2.setItem(
                R.drawable.ic_subscription_item,
                context.getString(R.string.fast_download),
                context.getString(R.string.fast_download_detail),
        )

        // 创建但不加入列表
        val item3 = DescriptionRowView(this.context)
        item3.setItem(
            R.drawable.ic_subscription_item,
            context.getString(R.string.hd_download),
            context.getString(R.string.hd_download_detail),
        )

        val item4 = DescriptionRowView(this.context)
        item4.setItem(
            R.drawable.ic_subscription_item,
            context.getString(R.string.unlimited_download),
            context.getString(R.string.unlimit_downloads),
        )

        // Both the view group and descItems are cleared before adding, so repeated calls from
        // initViews and refresh leave exactly three rows instead of piling up duplicates.
        descViewList.removeAllViews()
        descItems.clear()
        descItems.add(item1)
        descItems.add(item2)
        descItems.add(item4)



        for (item in descItems) {
            descViewList.addView(item, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }

        ll_buy_price_items.visibility = View.VISIBLE
        ll_you_are_pro_user.visibility = View.GONE
    }

    /**
     * Called once from onCreate. The window is configured before setContentView because window
     * features cannot be requested after content is set.
     */
    private fun initViews() {

        this.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations =  R.style.anim_dialog


            // 设置对话框的显示位置
            lp.gravity = Gravity.CENTER
            it.attributes = lp
            it.setBackgroundDrawableResource(android.R.color.transparent)
            setContentView(R.layout.dialog_subscription)

            this.setCanceledOnTouchOutside(true)
        }

        // These lookups must follow setContentView. fillDescriptions runs last because it uses
        // descViewList and both panels.
        ll_buy_price_items = findViewById(R.id.llBuyPriceItems)
        descViewList = findViewById(R.id.descViewList)

        ll_you_are_pro_user = findViewById(R.id.llYouAreProUser)

        iv_close = findViewById(R.id.ivClose)

        // Closing dismisses the dialog, while the other paths in this class only hide it.
        iv_close.setOnClickListener {
            this.dismiss()
        }

        fillDescriptions()
    }

    /**
     * Applies the background for a card's index and selection state, records that state in
     * priceViews and, when selected, makes the card selectedIndex. Right-to-left layouts swap the
     * drawables for indexes 0 and 2. For example, a selected card 0 gets the most-popular
     * background in RTL but the least-frequently-selected one in LTR. Index 1 uses the most-value
     * backgrounds in both directions. Indexes above 2 keep their background but are still
     * recorded.
     */
    private fun updatePriceItemBackground(priceItem: PriceItemView, selected: Boolean, index: Int) {
        val configuration = context.resources.configuration
        if(configuration.layoutDirection == LayoutDirection.RTL){
            when {
                selected -> {
                    when(index) {
                        0 -> {
                            priceItem.setBackgroundResource(R.drawable.subscription_price_item_most_popular_bg)
                        }
                        1 -> {
                            priceItem.setBackgroundResource(R.drawable.subscription_price_item_most_value_bg)
                        }
                        2 -> {
                            priceItem.setBackgroundResource(R.drawable.subscription_price_item_least_frequently_selected_bg)
                        }
                    }
                    priceViews[index] = Pair(true, priceItem)
                    selectedIndex = index
                    // Returning here skips the unselected branch below, so a selected card is
                    // never overwritten with an unselected background.
                    return
                }
            }
            when(index) {
                0 -> {
                    priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_most_popular_bg)
                }
                1 -> {
                    priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_most_value_bg)
                }
                2 -> {
                    priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_least_frequently_selected_bg)
                }
            }
            priceViews[index] = Pair(false, priceItem)
            return
        }
        when {
            selected -> {
                when(index) {
                    0 -> {
                        priceItem.setBackgroundResource(R.drawable.subscription_price_item_least_frequently_selected_bg)
                    }
                    1 -> {
                        priceItem.setBackgroundResource(R.drawable.subscription_price_item_most_value_bg)
                    }
                    2 -> {
                        priceItem.setBackgroundResource(R.drawable.subscription_price_item_most_popular_bg)
                    }
                }
                priceViews[index] = Pair(true, priceItem)
                selectedIndex = index
                return
            }
        }
        when(index) {
            0 -> {
                priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_least_frequently_selected_bg)
            }
            1 -> {
                priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_most_value_bg)
            }
            2 -> {
                priceItem.setBackgroundResource(R.drawable.subscription_price_item_unselected_most_popular_bg)
            }
        }
        priceViews[index] = Pair(false, priceItem)
    }

    /**
     * Used as the product-details query callback. Rendering and show() are launched on the
     * application's mainScope rather than run directly in the callback, and show() reverses the
     * hide() that refresh performed while the details were missing.
     */
    private fun onSkusLoaded(skuDetailsList: List<ProductDetails>?) {
        TikSaveApplication.mainScope.launch {
            showPriceItems(skuDetailsList)
            show()
        }
    }

    /**
     * Replaces all cards with one card per product, in list order, and preselects index 0. The
     * price shown is the formatted price of the first pricing phase of the first offer, or an
     * empty string when any link in that chain is null.
     */
    private fun addPriceItems(list: List<ProductDetails>) {
        ll_buy_price_items.removeAllViews()
        list.forEachIndexed { index, skuDetails ->
            val priceItem = PriceItemView(this.context)
            priceItem.tag = index
            priceItem.setItem(skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice?: "", skuTitles[skuDetails.productId]?: "", skuDetails)
            // Weight 1 on every card shares the row's leftover width equally among the cards.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
            lp.gravity = Gravity.CENTER
            if(index == 0) {
                updatePriceItemBackground(priceItem, true, index)
                selectedIndex = 0
            } else {
                updatePriceItemBackground(priceItem, false, index)
            }
            ll_buy_price_items.addView(priceItem, lp)
        }

        // Listeners are attached in a second pass, after every card has been recorded in
        // priceViews.
        priceViews.forEach { entry ->
            val priceItem = entry.value.second
            priceItem.setOnClickListener {
                // Tapping a different card deselects the old one and selects the tapped one. For
                // example, with card 0 selected, tapping card 2 sets card 0 to unselected, card 2
                // to selected and selectedIndex to 2. Tapping the already selected card only
                // reapplies its selected background.
                if(selectedIndex != entry.key) {
                    priceViews[selectedIndex]?.second?.let {
                        updatePriceItemBackground(it, false, selectedIndex)
                    }
                    updatePriceItemBackground(priceItem, true, entry.key)
                } else {
                    priceViews[selectedIndex]?.second?.let {
                        updatePriceItemBackground(it, true, selectedIndex)
                    }
                }
                // Runs on every tap, including a repeat tap on the selected card, with
                // selectedIndex already pointing at this card. It is skipped only when the card
                // holds no product details.
                priceItem.mSkuDetails?.let { details ->
                    onStartSubscription(details, selectedIndex)
                }
            }
        }

    }

    /**
     * Switches to the price panel even when the list is null. In that case the existing cards are
     * left untouched.
     */
    private fun showPriceItems(list: List<ProductDetails>?) {
        ll_you_are_pro_user.visibility = View.GONE
        ll_buy_price_items.visibility = View.VISIBLE
        list?.let{_list ->
            addPriceItems(_list)
        }
    }

    /**
     * Rebuilding descriptions first also shows the price panel. The pro check that follows the
     * purchase query may then replace it with the pro panel, whose tap opens the pro-user page.
     */
    fun refresh() {
        loading = false
        fillDescriptions()

        PurchasesBillingMananger.sPurchasesBillingMananger.queryPurchases("subs")

        if(PurchasesBillingMananger.sPurchasesBillingMananger.isProUser()) {
            ll_you_are_pro_user.visibility = View.VISIBLE
            ll_you_are_pro_user.setOnClickListener {
                AppUtils.openProUserPage(context)
            }
            ll_buy_price_items.visibility = View.GONE
            return
        }

        val list = PurchasesBillingMananger.sPurchasesBillingMananger.getProductDetailsList()
        // Cached details are rendered at once. Otherwise a query is started and the dialog is
        // hidden until onSkusLoaded shows it with the result.
        if((list != null) && list.isNotEmpty()) {
            showPriceItems(list)
        } else {
            PurchasesBillingMananger.sPurchasesBillingMananger.queryProductDetails { _list ->
                onSkusLoaded(_list)
            }

            this.hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()

    }

    /**
     * hide keeps the dialog instance, so a later show() or refresh can display it again.
     */
    private fun onHideClick(view: View, dialog: SubscriptionDialog) {
        dialog.hide()
    }

    /**
     * Switches to the pro panel and marks every description row with a check icon, launching the
     * work on the application's mainScope. Unlike in refresh, tapping the panel here hides the
     * dialog instead of opening the pro-user page.
     */
    fun updateProView() {
        Log.d(TAG, "updateProView")
        TikSaveApplication.mainScope.launch {
            ll_buy_price_items.visibility = View.GONE
            ll_you_are_pro_user.visibility = View.VISIBLE
            ll_you_are_pro_user.setOnClickListener {
                onHideClick(it, this@SubscriptionDialog)
            }

            for (item in descItems) {
                item.setIconResource(R.drawable.ic_subscription_check_mark)
            }
        }
    }
}
