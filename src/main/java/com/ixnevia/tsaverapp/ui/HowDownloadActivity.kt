/*
 * Shows a static how-to-download screen: onCreate styles the action bar with the accent color and
 * an up arrow, pads the root view by the system bar insets on API 35 and later, and logs one
 * analytics event.
 */
package com.ixnevia.tsaverapp.ui

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import analytics.AnalyticsLogger
import com.ixnevia.tsaverapp.R

class HowDownloadActivity : AppCompatActivity(R.layout.activity_howdownload) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val main = findViewById<View>(R.id.main)
        val supportActionBar = getSupportActionBar()
        // getSupportActionBar is null when the theme has no action bar, and then styling is
        // skipped.
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.how_to_download))
            supportActionBar.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.Accent
                    )
                )
            )
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Apps targeting Android 15 draw edge to edge, so this padding keeps content clear of the
        // status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(
                main,
                OnApplyWindowInsetsListener { v: View?, insets: WindowInsetsCompat ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v!!.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom
                    )
                    // Returning the insets unconsumed lets child views still receive them.
                    insets
                })
        }
        AnalyticsLogger.getInstance().logEvent("how_to_download")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Any selected item, the up arrow included, closes the screen; super's result is ignored.
        finish()
        return true
    }
}
