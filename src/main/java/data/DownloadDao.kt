/*
 * The Room DAO for the downloads table. Every call suspends, and rows are matched on share_url
 * together with download_type. A lookup that finds no row returns an empty array.
 */
package data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixnevia.db.DownloadItemBean

@Dao
interface DownloadDao {
    /**
     * REPLACE: inserting a row whose key already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg items: DownloadItemBean)

    @Query("SELECT * FROM downloads WHERE share_url = :shareUrl AND download_type = :downloadType")
    suspend fun getByShareUrlAndType(shareUrl: String, downloadType: Int): Array<DownloadItemBean>

    @Query("SELECT * FROM downloads ORDER BY save_time DESC")
    suspend fun getAll(): Array<DownloadItemBean>

    @Query("DELETE FROM downloads")
    suspend fun deleteAll()

    @Update
    suspend fun update(vararg items: DownloadItemBean)

    @Delete
    suspend fun delete(vararg items: DownloadItemBean)
}
