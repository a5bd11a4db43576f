/*
 * Helpers for app files: creating a private movie folder, publishing a copy of a private video
 * through MediaStore, checking local paths, reading a remote file's size from the response
 * headers, and formatting byte counts. The functions are independent and sit in a companion
 * object, so they are called without an instance. Only getAyncFileSize starts a thread; it runs
 * getFileSize off the caller's thread and hands the result to a callback.
 */
package com.ixnevia.tsaverapp.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import kotlin.concurrent.thread
import kotlin.math.log10
import kotlin.math.pow

abstract class FileUtils {
    companion object {
        fun getAppSpecificAlbumStorageDir(context: Context, albumName: String): File {
            // The folder lives under the app-specific external files directory for movies, and
            // mkdirs also creates any missing parent folders.
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),albumName)
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }



        fun copyPrivateToDownload(context: Context, orgFilePath: String?, displayName: String?): Uri? {
            val content = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Video.Media.TITLE, displayName)
                // Places the new video entry in the DCIM collection of shared storage.
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }

            val path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val resolver: ContentResolver = context.getContentResolver()
            // The MediaStore row exists from this point on, so any copy failure below deletes it
            // rather than leaving an empty entry behind.
            var uri = resolver.insert(path, content)

            var fis: FileInputStream? = null
            var fos: OutputStream? = null
            try {
                fis = FileInputStream(File(orgFilePath))
                fos = if (uri != null) {
                    resolver.openOutputStream(uri)
                }else{ null}

                if (fos != null) {
                    // Transfer bytes from in to out
                    val buf = ByteArray(4096)
                    var len: Int
                    // Copies in 4096-byte chunks until read returns -1 at end of file.
                    while (fis.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                    }
                };
            } catch (ex: Exception) {
                Log.i("copyPrivateToDownload--",  "fail: ")
                // On any exception the inserted row is removed and the function returns null
                // instead of the Uri.
                if (uri != null) resolver.delete(uri, null, null)
                uri = null
            }

            // Both streams are closed on the success and failure paths; a close error is only
            // logged and does not change the returned Uri.
            try {
                if(fis!=null) fis.close()
                if(fos!=null) fos.close()
            } catch (e: IOException) {
                Log.e("copyPrivateToDownload", e.toString())
            }
            return uri
        }

        fun isFile(url: String): Boolean {
            return try {
                val imgFile = File(url)
                // True only for an existing regular file, not for a directory.
                imgFile.isFile
            } catch (e: Exception) {
                false
            }
        }



        fun getAyncFileSize(url: String, callback: (fileSzie: Int) -> UInt){
            // The callback runs on this new background thread, not the caller's thread, so UI work
            // inside it must be posted to the main thread.
            thread {
                val fileSize = getFileSize(url)
                callback(fileSize)
            }
        }

        fun getFileSize(url: String): Int {
            var size = 0
            try {
                val obj = URL(url).openConnection()
                obj.connect()
                // The value comes from the Content-Length header and is -1 when the server sends
                // none; if the connection throws an IOException, size stays 0.
                size = obj.getContentLength()
                (obj as? HttpURLConnection)?.disconnect()
                Log.i("sasa","file_size = ${size}")
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return size
        }

        fun readableFileSize(size: Long): String {

            if (size <= 0) return "0"
            val units = arrayOf<String>("B", "KB", "MB", "GB", "TB")
            // The unit is chosen by base-1024 magnitude: for 1536, log10(1536)/log10(1024) ≈ 1.06
            // truncates to 1, so 1536/1024 = 1.5 formats as "1.5 KB".
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        }

    }
}
