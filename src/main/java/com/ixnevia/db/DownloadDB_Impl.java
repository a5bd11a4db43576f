/*
 * Implements the download database on Room's open helper: createOpenHelper wires a delegate that
 * creates the single downloads table, records an identity hash, passes create, open and
 * destructive-migration events to registered callbacks, and checks on open that the table on disk
 * matches the expected sixteen-column layout. The invalidation tracker watches that same table.
 * clearAllTables empties it in a transaction, then checkpoints and vacuums. getDownloadDao hands
 * out one lazily built DAO that all callers share. Neither auto-migrations nor migration specs are
 * declared.
 */
package com.ixnevia.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import data.DownloadDao;
import data.DownloadDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDB_Impl extends DownloadDB {
  // Cached DAO; volatile so the unlocked null check in getDownloadDao sees an instance fully
  // published by another thread.
  private volatile DownloadDao _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 4 goes to the delegate; RoomOpenHelper compares it with the stored database
    // version to decide whether to create, migrate or drop tables.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The composite primary key (share_url, download_type) lets one share URL be stored once
        // per download type, so a second row with both values equal collides with the first.
        // hd_video_link is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`share_url` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `author_nickname` TEXT NOT NULL, `author_desc` TEXT NOT NULL, `author_avatar` TEXT NOT NULL, `video_link_wm` TEXT NOT NULL, `hd_video_link` TEXT, `video_link_nwm` TEXT NOT NULL, `cover` TEXT NOT NULL, `music_url` TEXT NOT NULL, `music_cover` TEXT NOT NULL, `music_title` TEXT NOT NULL, `music_duration` INTEGER NOT NULL, `download_type` INTEGER NOT NULL, `local_save_path` TEXT NOT NULL, `save_time` INTEGER NOT NULL, PRIMARY KEY(`share_url`, `download_type`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity hash that is passed to RoomOpenHelper below, in the row with id
        // 42, so a later open can compare the stored hash with this schema; INSERT OR REPLACE
        // keeps a single row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1130837dc5c3a37176194c5c9177381')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `downloads`");
        // After the table is dropped, each registered callback is told that a destructive
        // migration happened.
        final List<? extends RoomDatabase.Callback> _callbacks = DownloadDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = DownloadDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database reference is stored and the invalidation tracker set up before user
        // callbacks run, so callbacks that query through Room find both ready.
        DownloadDB_Impl.this.mDatabase = db;
        DownloadDB_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = DownloadDB_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
        // Runs after each migration and removes FTS sync triggers; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each Column gives name, SQL type, not-null flag and position in the primary key, where 0
        // means not part of it; share_url at position 1 and download_type at position 2 reproduce
        // PRIMARY KEY(share_url, download_type).
        final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(16);
        _columnsDownloads.put("share_url", new TableInfo.Column("share_url", "TEXT", true, 1, null, 1));
        _columnsDownloads.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("author_nickname", new TableInfo.Column("author_nickname", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("author_desc", new TableInfo.Column("author_desc", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("author_avatar", new TableInfo.Column("author_avatar", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("video_link_wm", new TableInfo.Column("video_link_wm", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("hd_video_link", new TableInfo.Column("hd_video_link", "TEXT", false, 0, null, 1));
        _columnsDownloads.put("video_link_nwm", new TableInfo.Column("video_link_nwm", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("music_url", new TableInfo.Column("music_url", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("music_cover", new TableInfo.Column("music_cover", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("music_title", new TableInfo.Column("music_title", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("music_duration", new TableInfo.Column("music_duration", "INTEGER", true, 0, null, 1));
        _columnsDownloads.put("download_type", new TableInfo.Column("download_type", "INTEGER", true, 2, null, 1));
        _columnsDownloads.put("local_save_path", new TableInfo.Column("local_save_path", "TEXT", true, 0, null, 1));
        _columnsDownloads.put("save_time", new TableInfo.Column("save_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloads = new TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final TableInfo _existingDownloads = TableInfo.read(db, "downloads");
        // Any difference in columns, key order, nullability, foreign keys or indices fails
        // validation, and the message prints both layouts so the mismatch can be read directly.
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "downloads(com.ixnevia.db.DownloadItemBean).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b1130837dc5c3a37176194c5c9177381", "1c113dc6de33dfd060233fdda24c01f2");
    // The RoomOpenHelper is installed as the SQLite callback, so its delegate hooks run whenever
    // the factory's helper creates, upgrades or opens the file named in config.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so the tracker observes only the downloads table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "downloads");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the delete, the checkpoint and VACUUM are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `downloads`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally after endTransaction, so the FULL checkpoint runs even when the delete
      // threw; it moves WAL pages into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open after this nested one ends.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Only the download DAO is registered, with the converter list it declares.
    _typeConvertersMap.put(DownloadDao.class, DownloadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public DownloadDao getDownloadDao() {
    // Double-checked locking: once the DAO exists, the fast path returns it without locking, and
    // the second check inside the lock stops two threads from each building one.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}
