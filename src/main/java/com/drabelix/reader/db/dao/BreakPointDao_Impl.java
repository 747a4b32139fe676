/*
 * Reads and writes rows of the break_point table as BreakPoint objects on an open RoomDatabase.
 * The constructor builds two statement adapters that share the database: an INSERT OR REPLACE
 * covering all four columns, and a DELETE keyed on id. Each write method runs its adapter inside a
 * transaction that commits only when the adapter returns without throwing. getBreakPointList runs
 * a plain SELECT and maps each cursor row back into a BreakPoint, then closes the cursor and
 * releases the pooled query.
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

import com.drabelix.reader.db.model.BreakPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BreakPointDao_Impl implements BreakPointDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BreakPoint> __insertionAdapterOfBreakPoint;

  private final EntityDeletionOrUpdateAdapter<BreakPoint> __deletionAdapterOfBreakPoint;

  public BreakPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBreakPoint = new EntityInsertionAdapter<BreakPoint>(__db) {
      @Override
      public String createQuery() {
        // On a key clash SQLite deletes the old row and inserts the new one, so saving an existing
        // key overwrites all four columns instead of failing. A null id binds NULL; if id is the
        // table's integer primary key, SQLite then assigns a new rowid.
        return "INSERT OR REPLACE INTO `break_point` (`id`,`res_id`,`file_path`,`state`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BreakPoint value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getResId());
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        if (value.getState() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getState());
        }
      }
    };
    this.__deletionAdapterOfBreakPoint = new EntityDeletionOrUpdateAdapter<BreakPoint>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and id = NULL is never true in SQL, so such an object deletes
        // nothing.
        return "DELETE FROM `break_point` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BreakPoint value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertBreakPoint(final BreakPoint breakPoint) {
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only after setTransactionSuccessful has been called; if insert
    // throws, the finally block ends the transaction unmarked and the write is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBreakPoint.insert(breakPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBreakPoint(final BreakPoint breakPoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBreakPoint.handle(breakPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BreakPoint> getBreakPointList() {
    final String _sql = "SELECT * FROM break_point";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false returns the live cursor rather than an in-memory copy, so the cursor must be
    // closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfResId = CursorUtil.getColumnIndexOrThrow(_cursor, "res_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final List<BreakPoint> _result = new ArrayList<BreakPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BreakPoint _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpResId;
        _tmpResId = _cursor.getInt(_cursorIndexOfResId);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        _item = new BreakPoint(_tmpId,_tmpResId,_tmpFilePath,_tmpState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's shared pool, so it is done last, after the
      // cursor is closed, and even when mapping a row throws.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
