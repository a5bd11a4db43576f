/*
 * Weak keys let a finished activity be collected instead of being kept alive by this set. add
 * returns false for an instance already present, so the listener is registered at most once per
 * activity, and activities that are not listeners are never recorded.
 */
package processing.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Registers an activity that listens to the clipboard with its ClipboardManager, once. */
public final class ActivityProcessor {
    private static final Set<Activity> registered = Collections.newSetFromMap(new WeakHashMap<>());

    public static void process(Activity activity) {
        if (activity instanceof ClipboardManager.OnPrimaryClipChangedListener && registered.add(activity)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) activity);
        }
    }
}
