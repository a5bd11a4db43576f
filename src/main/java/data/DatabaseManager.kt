/*
 * Builds the app's single Room database lazily, on first access, with the application context.
 */
package data

import androidx.room.Room
import com.ixnevia.db.DownloadDB
import com.ixnevia.tiksave.TikSaveApplication

class DatabaseManager {
    companion object {
        val database: DownloadDB by lazy {
            Room.databaseBuilder(TikSaveApplication.appContext, DownloadDB::class.java, "tiksave_downloads.db").build()
        }
    }
}
