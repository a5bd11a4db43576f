/*
 * Holds static helpers that check whether a URL names a TikTok host and share a saved video file
 * through a chooser.
 */
package com.ixnevia.tsaverapp.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ixnevia.db.DownloadItemBean
import java.io.File
import java.util.Locale

abstract class ShareUtils {
    companion object {
        fun shareFile(ctx: Context, item: DownloadItemBean) {
            shareVideoFile(ctx, item.localSavePath);
        };
        fun isValidAndSafeUrl(url: String?): Boolean {
            if (url == null || url.isEmpty()) {
                return false
            }
            var isValid = false
            val hostNames = arrayOf<String>("tiktok.com", "vm.tiktok.com", "vt.tiktok.com", "www.tiktok.com");
            val url = url.lowercase(Locale.getDefault()) // Convert to lowercase
            for (i in 0..3) {
                val hostName = hostNames[i]
                if (url.contains(hostName)) { // https://*.tiktok.com/@users/video/post_id
                    isValid = true
                    break
                }
            }
            return isValid;
        };
        /**
         * Wraps the file in a FileProvider URI whose authority is the package name plus
         * ".fileprovider", then offers it as a video to other apps.
         */
        fun shareVideoFile(ctx: Context, localPath: String) {
            val videofile = File(localPath);
            val uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", videofile)
            val intent = Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            ctx.startActivity(Intent.createChooser(intent, "share"));
        };

    }
}
