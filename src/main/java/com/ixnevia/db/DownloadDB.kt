/*
 * Room database, version 1, with one table of DownloadItemBean rows reached through DownloadDao.
 */
package com.ixnevia.db

import androidx.room.Database
import androidx.room.RoomDatabase
import data.DownloadDao

@Database(entities = [DownloadItemBean::class], version = 1, exportSchema = false)
abstract class DownloadDB : RoomDatabase() {
    abstract fun getDownloadDao(): DownloadDao
}
