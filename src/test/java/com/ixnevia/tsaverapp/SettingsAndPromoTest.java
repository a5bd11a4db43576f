/*
 * Drives SettingsActivity and the Customdialog.zenx promo dialog under Robolectric, running the
 * main looper by hand because dialogs, show listeners and animations only advance when it runs.
 * The promo tests look up views by type and exact text with find, click them, and then check the
 * stored dont_show_dialog flag, how many dialogs were shown, and the intent started from the app
 * list.
 */
package com.ixnevia.tsaverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.ixnevia.tsaverapp.ui.NewMainActivity;
import com.ixnevia.tsaverapp.ui.SettingsActivity;
import com.valvotix.custom.dialog.Customdialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** SettingsActivity, and the Customdialog.zenx promo library. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPromoTest {
    @After
    public void tearDown() {
        // Runs after each test, so the night mode set by one test's SettingsActivity does not
        // carry into activities built by later tests in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // SettingsActivity sets it app-wide
    }

    @Test
    public void settingsShowVersionAndTheTipSwitchHidesHomesTip() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the work the activity posted run, so the preference fragment is attached before it
        // is looked up.
        idle();
        assertEquals("version:1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        SwitchPreferenceCompat tip = fragment.findPreference("SHOW_HOME_TEXT_VIEW");
        assertNotNull(tip);
        // The home tip is on by default.
        assertTrue(tip.isChecked());

        // setChecked stores the new value in the preferences. The main activity is built only
        // after that, so it reads false when it is created.
        tip.setChecked(false);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.home_text_view).getVisibility());
    }

    @Test
    public void promoClosedWithDontShowStaysClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Customdialog.zenx(activity);
        idle(); // its show listener starts the opening animation
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());

        // Passing null text matches the first Switch in the tree, whatever its label.
        find(promo.getWindow().getDecorView(), Switch.class, null).setChecked(true);
        find(promo.getWindow().getDecorView(), android.widget.Button.class, "إغلاق").performClick();
        // A plain idle would not reach the delayed end of the animation. idleFor moves the looper
        // clock ahead one second, so the close action runs and the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the close animation's end action dismisses
        assertFalse(promo.isShowing());
        assertTrue(activity.getSharedPreferences("zenx_prefs", Context.MODE_PRIVATE)
                .getBoolean("dont_show_dialog", false));

        // With dont_show_dialog stored, this second call should show nothing, so the count stays
        // at the one dialog from the first call.
        Customdialog.zenx(activity);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promoAppListOpensAnAppsLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Customdialog.zenx(activity);
        idle(); // its show listener starts the opening animation
        Dialog promo = ShadowDialog.getLatestDialog();
        // The app entry is clicked by its exact text, and this is expected to open a second dialog
        // in front of the promo.
        find(promo.getWindow().getDecorView(), TextView.class, "ا").performClick();
        idle();
        Dialog apps = ShadowDialog.getLatestDialog();
        // The identity check makes sure the latest dialog is a new one, not the promo still
        // showing.
        assertTrue(apps != promo && apps.isShowing());

        find(apps.getWindow().getDecorView(), TextView.class, "تحميل").performClick();
        // Robolectric records started activities instead of launching them, so the intent sent by
        // the download entry can be read here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://apphub.example/capcut/", intent.getDataString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type (and text, when given) in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the view is cast to TextView, so type must then be a TextView
        // subclass. The text has to match in full, not just in part.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Children are searched in index order and the first match is returned. If nothing in the
        // subtree matches, the result is null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
