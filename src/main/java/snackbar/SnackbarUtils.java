/*
 * Styles a Material Snackbar from resource ids. The colours are resolved through the activity
 * before the snackbar is shown, so an unknown id throws there and no snackbar appears.
 */
package snackbar;

import android.app.Activity;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarUtils {
    /** Shows text on the CoordinatorLayout; duration is Snackbar's own code (0 long, -1 short). */
    public static void show(Activity activity, CoordinatorLayout parent, String text, int backgroundColorRes, int textColorRes, int duration) {
        Snackbar snackbar = Snackbar.make(parent, text, duration);
        // The colour replaces the snackbar's own background.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        snackbar.setTextColor(ContextCompat.getColor(activity, textColorRes));
        snackbar.show();
    }
}
