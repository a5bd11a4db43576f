/*
 * Shows one purchasable product as a row. init inflates R.layout.price_item into this view and
 * looks up both labels, then setItem fills them and keeps the ProductDetails in mSkuDetails, which
 * stays null until that call.
 */
package app.ui

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.ProductDetails
import com.ixnevia.tiksave.R

class PriceItemView constructor(context: Context) : ConstraintLayout(context) {
    private lateinit var tvPrice: TextView
    private lateinit var tvTitle: TextView
    var mSkuDetails: ProductDetails? = null

    init {
        inflate(this.context, R.layout.price_item, this).apply {
            tvPrice = findViewById(R.id.tvPrice)
            tvTitle = findViewById(R.id.tvTitle)
        }
    }

    fun setItem(price: String, title: String, productDetails: ProductDetails) {
        tvPrice.text = price
        tvTitle.text = title
        mSkuDetails = productDetails
    }
}
