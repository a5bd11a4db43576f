/*
 * Defines the download contract and its one implementation. The implementation streams a URL into
 * app-specific storage on a new thread and posts every callback to the main looper. Call
 * setVideoMode before download: the mode is read once per call and decides whether the result is
 * reported as audio and whether it is copied to the gallery. Progress is posted after every chunk
 * read. On any exception the file is deleted before the error is reported.
 */
package downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.download.DownloadViewModel
import com.ixnevia.tsaverapp.util.FileUtils
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

interface Downloader {
    fun setVideoMode(videoMode: Boolean)

    fun download(context: Context, url: String, fileName: String, callback: DownloadViewModel.DownloadCallback)
}

/**
 * Fetches a file off the main thread into the app's own storage and reports start, progress,
 * completion (saved path, whether it is audio) or the error on the main thread.
 * A finished video is also copied to the gallery.
 */
class FileDownloader(private val context: Context) : Downloader {
    private var videoMode = true

    override fun setVideoMode(videoMode: Boolean) {
        this.videoMode = videoMode
    }

    override fun download(context: Context, url: String, fileName: String, callback: DownloadViewModel.DownloadCallback) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Captured at call time, so a later setVideoMode cannot change how this download finishes.
        val isAudio = !videoMode
        val file = File(FileUtils.getAppSpecificAlbumStorageDir(context, "TikSave"), fileName)
        callback.onStartDownload()
        thread {
            try {
                val connection = URL(url).openConnection()
                // URLConnection reports -1 when the response has no length, so total can be -1 in
                // the progress calls.
                val total = connection.contentLength
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var soFar = 0
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            soFar += count
                            // A fixed copy, because soFar keeps changing after the posted lambda
                            // is queued.
                            val progress = soFar
                            mainHandler.post { callback.onDownloadProgress(progress, total) }
                        }
                    }
                }
                if (!isAudio) {
                    FileUtils.copyPrivateToDownload(context, file.path, fileName)
                }
                mainHandler.post { callback.onDownloadComplete(file.path, isAudio) }
            } catch (e: Exception) {
                // Removes the file this call was writing, so a failed download leaves no partial
                // file behind.
                file.delete()
                mainHandler.post { callback.onDownloadError(e.toString()) }
            }
        }
    }
}
