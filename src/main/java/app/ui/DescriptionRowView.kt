/*
 * A ConstraintLayout row that inflates the description_row layout into itself on construction,
 * then lets callers set its icon, title and description, or only the icon.
 */
package app.ui

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixnevia.tiksave.R

class DescriptionRowView constructor(context: Context) : ConstraintLayout(context) {
    private lateinit var icon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView

    init {
        bindViews()
    }

    private fun bindViews() {
        // Inflating with this as root attaches the layout's children to the row, so the lookups
        // below search the row itself.
        inflate(this.context, R.layout.description_row, this).apply {

            icon = findViewById(R.id.ivIcon)
            tvTitle = findViewById(R.id.tvTitle)
            tvDesc = findViewById(R.id.tvDesc)
        }
    }

    fun setItem(iconResId: Int, title: String, desc: String) {
        icon.setImageResource(iconResId)
        tvTitle.text = title
        tvDesc.text = desc

    }

    fun setIconResource(iconResId: Int) {
        icon.setImageResource(iconResId)
    }
}
