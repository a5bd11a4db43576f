/*
 * Shows the settings screen: after the base class inflates the layout, it forces dark mode, pads
 * the root layout by the system bar insets on newer Android versions, puts a SettingsFragment into
 * the settings container, styles the action bar, shows the installed version name and logs an
 * analytics event. Selecting any options item closes the screen.
 */
package com.ixnevia.tsaverapp.ui

import analytics.AnalyticsLogger
import settings.SettingsFragment
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixnevia.tsaverapp.R

class SettingsActivity : AppCompatActivity(R.layout.activity_settings) {
    private lateinit var tvVersion: TextView

    /**
     * Pads the view by the system bar insets and returns the insets unconsumed, so child views
     * still receive them.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val paddingInit =
            insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            paddingInit.left,
            paddingInit.top,
            paddingInit.right,
            paddingInit.bottom
        )
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the app-wide default to night mode, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // The inset listener is only installed on API 35 and above; older versions leave the
        // layout unpadded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.id_coordinatorLayout)) { view, insets ->
                applyWindowInsets(view, insets)
            }
        }

        // Replace rather than add, so a recreated activity holds one settings fragment in the
        // container instead of stacking a second one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()

        val actionBar: ActionBar? = supportActionBar
        // The bar is null when the theme has no action bar; styling is then skipped.
        actionBar?.let {
            it.title = getString(R.string.tv_setting)
            it.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.color_green)))
            it.setDisplayHomeAsUpEnabled(true)
        }

        tvVersion = findViewById(R.id.tv_version)
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // A null version name shows as "version:null".
            val versionName = packageInfo.versionName
            tvVersion.text = "version:" + versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        AnalyticsLogger.getInstance().logEvent("open_settins_page")
    }

    /**
     * Every item, including the home/up arrow, finishes the activity; the base result is ignored
     * and true is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
