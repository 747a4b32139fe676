/*
 * Saves and loads online rows on a Room database. Each row carries a book MD5, a prefix, a file
 * path, an integer font size, an integer type and an operate value. One insertion adapter binds
 * these six fields in column order. Only operate goes through a converter; the type is stored as a
 * plain number here. The readers map cursor rows back into Online objects for one MD5 or for the
 * whole table. Each call owns its transaction or cursor and closes it before returning.
 */
package com.drabelix.reader.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabelix.base.sync.Operate;
import com.drabelix.reader.db.Converters;
import com.drabelix.reader.db.model.Online;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class OnlineDao_Impl implements OnlineDao {
  /**
   * Database that every insert, query and transaction below uses.
   */
  private final RoomDatabase __db;

  /**
   * Prepared insert statement plus its binding logic, used by insertOnlineList.
   */
  private final EntityInsertionAdapter<Online> __insertionAdapterOfOnline;

  /**
   * Operate is the only field that needs converting to and from text.
   */
  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  public OnlineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOnline = new EntityInsertionAdapter<Online>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key overwrites the old one
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `online` (`book_md5`,`prefix`,`online_file_path`,`font_size`,`type`,`operate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Online value) {
        // Indexes 1 to 6 follow the column list above. A null MD5, prefix or path is bound as SQL
        // NULL rather than skipped.
        if (value.getBookMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookMD5());
        }
        if (value.getPrefix() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrefix());
        }
        if (value.getOnlineFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOnlineFilePath());
        }
        // Font size and type are ints bound without a null check, widened to long. A font size of
        // 18 and a type of 2 are stored as the integers 18 and 2.
        stmt.bindLong(4, value.getFontSize());
        stmt.bindLong(5, value.getType());
        final String _tmp;
        // The converter's text is stored as is, and a null result becomes NULL in the operate
        // column.
        _tmp = __operateConverters.operateToString(value.getOperate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
  }

  @Override
  public void insertOnlineList(final List<Online> books) {
    // The whole list goes in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written in this call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOnline.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Online getOnlineByMD5(final String fileMD5) {
    // The MD5 is a bound argument compared with book_md5, so its content cannot alter the SQL
    // text.
    final String _sql = "SELECT * FROM online WHERE `book_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MD5 binds NULL, and == never matches NULL in SQL, so the method then returns null.
    if (fileMD5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileMD5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once before reading. A missing column throws instead of
      // mapping the wrong data.
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfOnlineFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "online_file_path");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Online _result;
      // Maps only the first row the cursor yields; no ORDER BY picks among several matches, and no
      // match returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        final String _tmpOnlineFilePath;
        if (_cursor.isNull(_cursorIndexOfOnlineFilePath)) {
          _tmpOnlineFilePath = null;
        } else {
          _tmpOnlineFilePath = _cursor.getString(_cursorIndexOfOnlineFilePath);
        }
        final int _tmpFontSize;
        // Read without a null check. A NULL font size or type comes back from Android's cursor
        // getInt as 0.
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        // Reverses the binding-time conversion and receives null when the column is NULL.
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _result = new Online(_tmpBookMD5,_tmpPrefix,_tmpOnlineFilePath,_tmpFontSize,_tmpType,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to the pool whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Online> getAllOnline() {
    // Unfiltered and unordered, so the list keeps whatever row order SQLite produces.
    final String _sql = "SELECT * FROM online";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfOnlineFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "online_file_path");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<Online> _result = new ArrayList<Online>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Online _item;
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        final String _tmpOnlineFilePath;
        if (_cursor.isNull(_cursorIndexOfOnlineFilePath)) {
          _tmpOnlineFilePath = null;
        } else {
          _tmpOnlineFilePath = _cursor.getString(_cursorIndexOfOnlineFilePath);
        }
        final int _tmpFontSize;
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _item = new Online(_tmpBookMD5,_tmpPrefix,_tmpOnlineFilePath,_tmpFontSize,_tmpType,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because the converter is created in this class, so nothing has to be supplied from
   * outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
