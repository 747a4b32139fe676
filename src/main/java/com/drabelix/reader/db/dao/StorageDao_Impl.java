/*
 * Keeps rows of the storage table, each pairing a url with a numeric time, through an upsert, a
 * url-matched delete and a full scan. All three run synchronously on the caller's thread after
 * Room's check that no suspending transaction is open. Each write commits only when its adapter
 * call returns without throwing. The scan resolves columns by name once and closes the cursor and
 * releases the pooled query on every exit.
 */
package com.drabelix.reader.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabelix.reader.db.model.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StorageDao_Impl implements StorageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Storage> __insertionAdapterOfStorage;

  private final EntityDeletionOrUpdateAdapter<Storage> __deletionAdapterOfStorage;

  public StorageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorage = new EntityInsertionAdapter<Storage>(__db) {
      @Override
      public String createQuery() {
        // On a clash with an existing key or unique constraint the old row is replaced, so storing
        // the same entry again updates its time.
        return "INSERT OR REPLACE INTO `storage` (`url`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storage value) {
        // A null url is bound as NULL, because the statement cannot take a null through
        // bindString.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        stmt.bindLong(2, value.getTime());
      }
    };
    this.__deletionAdapterOfStorage = new EntityDeletionOrUpdateAdapter<Storage>(__db) {
      @Override
      public String createQuery() {
        // Only the url identifies the row to delete. The time in the passed Storage is never
        // bound.
        return "DELETE FROM `storage` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storage value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
  }

  @Override
  public void insertStorage(final Storage storage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStorage.insert(storage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStorage(final Storage storage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is not used. A url with no row is simply a
      // no-op.
      __deletionAdapterOfStorage.handle(storage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Storage> getStorageList() {
    final String _sql = "SELECT * FROM storage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The list is sized from the cursor's row count. An empty table yields an empty list.
      final List<Storage> _result = new ArrayList<Storage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Storage _item;
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final long _tmpTime;
        // time is read as a primitive long with no null check.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new Storage(_tmpUrl,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
