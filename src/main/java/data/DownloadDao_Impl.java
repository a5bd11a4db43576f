/*
 * Carries out DownloadDao against Room. Each write runs in its own transaction through
 * __inTransaction, and both reads go through __query. Both helpers hand their work to
 * CoroutinesRoom.execute, which suspends the caller until the work is done. The entity adapters
 * and the shared DELETE statement are built once in the constructor and reused by every call.
 * __bindDownloadItemBean fixes the order of the sixteen columns used by insert and update, and the
 * cursor converter reads those columns back by name.
 */
package data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnevia.db.DownloadItemBean;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // Every adapter and query below runs against this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadItemBean> __insertionAdapterOfDownloadItemBean;

  private final EntityDeletionOrUpdateAdapter<DownloadItemBean> __deletionAdapterOfDownloadItemBean;

  private final EntityDeletionOrUpdateAdapter<DownloadItemBean> __updateAdapterOfDownloadItemBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DownloadDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadItemBean = new EntityInsertionAdapter<DownloadItemBean>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders 1 to 16 follow this column order, and __bindDownloadItemBean binds the
        // fields in the same order.
        return "INSERT OR REPLACE INTO `downloads` (`share_url`,`create_time`,`author_nickname`,`author_desc`,`author_avatar`,`video_link_wm`,`hd_video_link`,`video_link_nwm`,`cover`,`music_url`,`music_cover`,`music_title`,`music_duration`,`download_type`,`local_save_path`,`save_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DownloadItemBean entity) {
        __bindDownloadItemBean(statement, entity);
      }
    };
    this.__deletionAdapterOfDownloadItemBean = new EntityDeletionOrUpdateAdapter<DownloadItemBean>(__db) {
      @Override
      protected String createQuery() {
        // The key is share_url plus download_type. A bean with no matching row deletes nothing.
        return "DELETE FROM `downloads` WHERE `share_url` = ? AND `download_type` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DownloadItemBean entity) {
        // Only the two key fields are bound, so the bean's other fields play no part in a delete.
        statement.bindString(1, entity.getShare_url());
        statement.bindLong(2, entity.getDownload_type());
      }
    };
    this.__updateAdapterOfDownloadItemBean = new EntityDeletionOrUpdateAdapter<DownloadItemBean>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint clash throws. Inside __inTransaction that rolls back every
        // item of the batch.
        return "UPDATE OR ABORT `downloads` SET `share_url` = ?,`create_time` = ?,`author_nickname` = ?,`author_desc` = ?,`author_avatar` = ?,`video_link_wm` = ?,`hd_video_link` = ?,`video_link_nwm` = ?,`cover` = ?,`music_url` = ?,`music_cover` = ?,`music_title` = ?,`music_duration` = ?,`download_type` = ?,`local_save_path` = ?,`save_time` = ? WHERE `share_url` = ? AND `download_type` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DownloadItemBean entity) {
        __bindDownloadItemBean(statement, entity);
        // Slots 17 and 18 are the WHERE key, taken from the same bean as the new values. Changing
        // share_url on a bean therefore matches the row under the new key, so the old row is not
        // updated.
        statement.bindString(17, entity.getShare_url());
        statement.bindLong(18, entity.getDownload_type());
      }
    };
    // One compiled statement is kept and shared; every acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM downloads";
      }
    };
  }

  @Override
  public Object insert(final DownloadItemBean[] items, final Continuation<? super Unit> $completion) {
    // All items go in one transaction, so if one insert fails, none of them is kept.
    return __inTransaction(() -> __insertionAdapterOfDownloadItemBean.insert(items), $completion);
  }

  @Override
  public Object delete(final DownloadItemBean[] items, final Continuation<? super Unit> $completion) {
    // handleMultiple runs the DELETE once per item. The count it returns is dropped here.
    return __inTransaction(() -> __deletionAdapterOfDownloadItemBean.handleMultiple(items), $completion);
  }

  @Override
  public Object update(final DownloadItemBean[] items, final Continuation<? super Unit> $completion) {
    return __inTransaction(() -> __updateAdapterOfDownloadItemBean.handleMultiple(items), $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return __inTransaction(() -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      try {
        _stmt.executeUpdateDelete();
      } finally {
        // The release sits in finally, so the shared statement is handed back even when execution
        // throws.
        __preparedStmtOfDeleteAll.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object getByShareUrlAndType(final String shareUrl, final int downloadType,
      final Continuation<? super DownloadItemBean[]> $completion) {
    // The 2 is the number of arguments. Positions 1 and 2 below match the two placeholders in
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM downloads WHERE share_url = ? AND download_type = ?", 2);
    _statement.bindString(1, shareUrl);
    _statement.bindLong(2, downloadType);
    return __query(_statement, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super DownloadItemBean[]> $completion) {
    // No arguments, so the query string is bound as it stands.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM downloads ORDER BY save_time DESC", 0), $completion);
  }

  private Object __query(final RoomSQLiteQuery _statement, final Continuation<? super DownloadItemBean[]> $completion) {
    // The signal lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means reads run outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadItemBean[]>() {
      @Override
      public DownloadItemBean[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The array is sized from the row count: 3 rows give length 3, and no rows give an empty
          // array, never null.
          final DownloadItemBean[] _result = new DownloadItemBean[_cursor.getCount()];
          int _index = 0;
          while (_cursor.moveToNext()) {
            _result[_index] = __entityCursorConverter_comIxneviaDbDownloadItemBean(_cursor);
            _index++;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when conversion throws. The
          // statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Object __inTransaction(final Runnable _body, final Continuation<? super Unit> $completion) {
    // true makes Room run the body as a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          _body.run();
          // This is reached only if the body did not throw. endTransaction then commits; otherwise
          // it rolls everything back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  private static void __bindDownloadItemBean(final SupportSQLiteStatement statement, final DownloadItemBean entity) {
    statement.bindString(1, entity.getShare_url());
    statement.bindLong(2, entity.getCreate_time());
    statement.bindString(3, entity.getAuthor_nickname());
    statement.bindString(4, entity.getAuthor_desc());
    statement.bindString(5, entity.getAuthor_avatar());
    statement.bindString(6, entity.getVideo_link_wm());
    // hd_video_link is the only column given a null check. Every other string is bound with
    // bindString and so must not be null.
    if (entity.getHd_video_link() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getHd_video_link());
    }
    statement.bindString(8, entity.getVideo_link_nwm());
    statement.bindString(9, entity.getCover());
    statement.bindString(10, entity.getMusic_url());
    statement.bindString(11, entity.getMusic_cover());
    statement.bindString(12, entity.getMusic_title());
    statement.bindLong(13, entity.getMusic_duration());
    statement.bindLong(14, entity.getDownload_type());
    statement.bindString(15, entity.getLocal_save_path());
    statement.bindLong(16, entity.getSave_time());
  }

  private static DownloadItemBean __entityCursorConverter_comIxneviaDbDownloadItemBean(final Cursor cursor) {
    // This index is looked up once because it is used twice, for isNull and then getString.
    final int _hdVideoLink = CursorUtil.getColumnIndexOrThrow(cursor, "hd_video_link");
    // The arguments follow DownloadItemBean's constructor order. getColumnIndexOrThrow fails if a
    // column is missing from the result.
    return new DownloadItemBean(
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "share_url")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "create_time")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "author_nickname")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "author_desc")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "author_avatar")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video_link_wm")),
        cursor.isNull(_hdVideoLink) ? null : cursor.getString(_hdVideoLink),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video_link_nwm")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "cover")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "music_url")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "music_cover")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "music_title")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "music_duration")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "download_type")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "local_save_path")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "save_time")));
  }

  // All columns map to plain strings and numbers, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
