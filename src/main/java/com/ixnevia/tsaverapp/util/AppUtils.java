/*
 * Helpers for the clipboard, a shared counter and the Play subscription page. Clipboard reads all
 * go through getClipboardText, which turns any missing piece into an empty string, so the paste
 * helpers only need an isEmpty check.
 */
package com.ixnevia.tsaverapp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ixnevia.tsaverapp.R;

public final class AppUtils {
    /** The primary clip's text, "" when there is none. */
    public static String getClipboardText(Context context) {
        if (context == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item of the clip is read. An item with no text, such as one that holds
        // only a URI, gives "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void pasteClipboardInto(Context context, EditText editText) {
        String text = getClipboardText(context);
        // An empty clipboard leaves whatever the field already holds.
        if (!text.isEmpty()) {
            editText.setText(text);
        }
    }

    /** Pastes the clipboard into the Home input beside the paste button. */
    public static void handlePasteButton(Context context, View pasteButton) {
        // The input is found through the button's parent, so R.id.url_input must sit inside that
        // same parent view.
        EditText input = ((View) pasteButton.getParent()).findViewById(R.id.url_input);
        pasteClipboardInto(context, input);
    }

    /** Counts the resolved download addresses, as HomeFragment counts DOWNLOAD_SUCCESS_COUNT. */
    public static void onDownloadAddressReady(Context context) {
        // Read, add one, write back: for example, a stored 4 becomes 5.
        long count = Utils.Companion.getSharedLong(context, "DOWNLOAD_ADDRESS_READY_COUNT");
        Utils.Companion.setSharedLong(context, "DOWNLOAD_ADDRESS_READY_COUNT", count + 1);
    }

    /** Opens Play's subscription page for this package. */
    public static void openProUserPage(Context context) {
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from a non-activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
