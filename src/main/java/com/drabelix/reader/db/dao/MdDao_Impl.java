/*
 * Saves and loads md rows on a Room database. Each row links a book MD5 string to an md file path
 * and an operate value. One insertion adapter binds the three fields in column order, turning
 * operate into text through a converter field. The two readers rebuild Md objects from cursor
 * rows, either the first row for one MD5 or every row in the table. Each call manages its own
 * transaction or cursor.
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
import com.drabelix.reader.db.model.Md;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MdDao_Impl implements MdDao {
  private final RoomDatabase __db;

  /**
   * Insert statement and binding logic, reused by insertMdList inside its transaction.
   */
  private final EntityInsertionAdapter<Md> __insertionAdapterOfMd;

  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  public MdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMd = new EntityInsertionAdapter<Md>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key overwrite the stored one
        // instead of raising an error.
        return "INSERT OR REPLACE INTO `md` (`book_md5`,`md_file_path`,`operate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Md value) {
        // Placeholders 1 to 3 follow the column list. A missing book MD5 or path is bound as SQL
        // NULL.
        if (value.getBookMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookMD5());
        }
        if (value.getMdFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMdFilePath());
        }
        final String _tmp;
        // The operate value is stored as the text the converter returns, or as NULL when the
        // converter returns null.
        _tmp = __operateConverters.operateToString(value.getOperate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
  }

  @Override
  public void insertMdList(final List<Md> books) {
    // All rows in the list commit together. An exception from any insert leaves the transaction
    // unmarked, so endTransaction rolls back every row of this call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMd.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Md getMdByMD5(final String fileMD5) {
    // The parameter named fileMD5 is matched against the book_md5 column.
    final String _sql = "SELECT * FROM md WHERE `book_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which == never matches in SQL, so the result is then null.
    if (fileMD5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileMD5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfMdFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_file_path");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Md _result;
      // Only the first row the cursor yields is used; no ORDER BY fixes which one it is when
      // several match, and no match returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpMdFilePath;
        if (_cursor.isNull(_cursorIndexOfMdFilePath)) {
          _tmpMdFilePath = null;
        } else {
          _tmpMdFilePath = _cursor.getString(_cursorIndexOfMdFilePath);
        }
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        // This is the reverse of the binding-time conversion, fed with null when the column holds
        // NULL.
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _result = new Md(_tmpBookMD5,_tmpMdFilePath,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Always closes the cursor and releases the pooled statement, even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Md> getAllMd() {
    // Reads the whole table unfiltered and unordered, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM md";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfMdFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "md_file_path");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // Presized to the row count. An empty table gives an empty list, never null.
      final List<Md> _result = new ArrayList<Md>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Md _item;
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpMdFilePath;
        if (_cursor.isNull(_cursorIndexOfMdFilePath)) {
          _tmpMdFilePath = null;
        } else {
          _tmpMdFilePath = _cursor.getString(_cursorIndexOfMdFilePath);
        }
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _item = new Md(_tmpBookMD5,_tmpMdFilePath,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because this DAO builds its own converter, so no converter has to be supplied from
   * outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
