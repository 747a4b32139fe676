/*
 * Keeps rows of the rss table, each holding a url and a numeric time. It offers an upsert, a
 * delete matched on url and a full scan, all blocking on the calling thread. Each write wraps its
 * adapter call in a transaction that commits only if setTransactionSuccessful is reached. The read
 * takes a pooled query, maps the rows by column name, and always closes the cursor and releases
 * the query in finally.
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

import com.drabelix.reader.db.model.Rss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RssDao_Impl implements RssDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Rss> __insertionAdapterOfRss;

  private final EntityDeletionOrUpdateAdapter<Rss> __deletionAdapterOfRss;

  public RssDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRss = new EntityInsertionAdapter<Rss>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `rss` (`url`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rss value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        // time is a primitive long, so it needs no null branch and is always bound as a number.
        stmt.bindLong(2, value.getTime());
      }
    };
    // The delete binds only the url, so any Rss with a matching url removes the row whatever its
    // time. A null url binds NULL, and = NULL matches no row.
    this.__deletionAdapterOfRss = new EntityDeletionOrUpdateAdapter<Rss>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `rss` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rss value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
  }

  @Override
  public void insertRss(final Rss rss) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRss.insert(rss);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRss(final Rss rss) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here. Deleting a url that has
      // no row commits without error.
      __deletionAdapterOfRss.handle(rss);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Rss> getRssList() {
    final String _sql = "SELECT * FROM rss";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Both column indexes are resolved once, before the loop, and reused for every row. A
      // missing column throws before any row is read.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<Rss> _result = new ArrayList<Rss>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rss _item;
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final long _tmpTime;
        // time is read with getLong and gets no null check.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new Rss(_tmpUrl,_tmpTime);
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
