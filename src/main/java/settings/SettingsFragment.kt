package settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.ixnevia.tsaverapp.R

/** The app's one kept setting: whether Home shows its tip (SHOW_HOME_TEXT_VIEW in 'tiksave_files'). */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = "tiksave_files"
        setPreferencesFromResource(R.xml.settings, rootKey)
    }
}
