/*
 * Saves and loads Epub records in the epub table, which getEpubByMD5 reads by book_md5. The insert
 * adapter writes five columns. It turns the css id list and the Operate value into strings through
 * converter fields, which both read methods use in reverse, so the string forms must round-trip.
 * insertEpubList writes a whole list in a single transaction. getEpubByMD5 returns the first match
 * or null and getAllEpub returns every row; each read closes its cursor and releases its pooled
 * query in finally.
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
import com.drabelix.reader.db.model.Epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EpubDao_Impl implements EpubDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Epub> __insertionAdapterOfEpub;

  // Turns a Long list into one string for the css_ids column and back again; one instance serves
  // the insert and both reads.
  private final Converters.LongListConverters longListConverters = new Converters.LongListConverters();

  private final Converters.OperateConverters operateConverters = new Converters.OperateConverters();

  public EpubDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpub = new EntityInsertionAdapter<Epub>(__db) {
      @Override
      public String createQuery() {
        // On a key clash SQLite replaces the existing row, so inserting an Epub with a known key
        // overwrites its file path, css ids, font size and operate.
        return "INSERT OR REPLACE INTO `epub` (`book_md5`,`epub_file_path`,`css_ids`,`font_size`,`operate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Epub value) {
        if (value.getBookMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookMD5());
        }
        if (value.getEpubFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEpubFilePath());
        }
        final String _tmp;
        // Whatever longListToString returns is stored as is; a null result binds SQL NULL rather
        // than a string.
        _tmp = longListConverters.longListToString(value.getCssIds());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // font_size is bound as a long, so any int value is stored without loss and comes back
        // unchanged through getInt.
        stmt.bindLong(4, value.getFontSize());
        final String _tmp_1;
        _tmp_1 = operateConverters.operateToString(value.getOperate());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insertEpubList(final List<Epub> books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpub.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Epub getEpubByMD5(final String md5) {
    // The md5 is bound as a parameter. A null md5 binds NULL, and NULL == NULL is not true in
    // SQLite, so it yields no row and a null result.
    final String _sql = "SELECT * FROM epub WHERE `book_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false returns the live cursor instead of an in-memory copy, and null means the query
    // cannot be cancelled; the cursor must therefore be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any row is read, so the mapping does not
      // depend on the column order of SELECT *, and a missing column throws at once.
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfEpubFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "epub_file_path");
      final int _cursorIndexOfCssIds = CursorUtil.getColumnIndexOrThrow(_cursor, "css_ids");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Epub _result;
      if(_cursor.moveToFirst()) {
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpEpubFilePath;
        if (_cursor.isNull(_cursorIndexOfEpubFilePath)) {
          _tmpEpubFilePath = null;
        } else {
          _tmpEpubFilePath = _cursor.getString(_cursorIndexOfEpubFilePath);
        }
        final List<Long> _tmpCssIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCssIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCssIds);
        }
        // A NULL css_ids column reaches the converter as null, so stringToLongList decides whether
        // that becomes an empty list or null.
        _tmpCssIds = longListConverters.stringToLongList(_tmp);
        final int _tmpFontSize;
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = operateConverters.stringToOperate(_tmp_1);
        _result = new Epub(_tmpBookMD5,_tmpEpubFilePath,_tmpCssIds,_tmpFontSize,_tmpOperate);
      } else {
        // When no row has this book_md5 the result is null rather than an exception, so callers
        // must check it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Epub> getAllEpub() {
    final String _sql = "SELECT * FROM epub";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfEpubFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "epub_file_path");
      final int _cursorIndexOfCssIds = CursorUtil.getColumnIndexOrThrow(_cursor, "css_ids");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final List<Epub> _result = new ArrayList<Epub>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Epub _item;
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpEpubFilePath;
        if (_cursor.isNull(_cursorIndexOfEpubFilePath)) {
          _tmpEpubFilePath = null;
        } else {
          _tmpEpubFilePath = _cursor.getString(_cursorIndexOfEpubFilePath);
        }
        final List<Long> _tmpCssIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCssIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCssIds);
        }
        _tmpCssIds = longListConverters.stringToLongList(_tmp);
        final int _tmpFontSize;
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = operateConverters.stringToOperate(_tmp_1);
        _item = new Epub(_tmpBookMD5,_tmpEpubFilePath,_tmpCssIds,_tmpFontSize,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty, so the database has no converter instance to provide; both converters are
  // created in this DAO's own fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
