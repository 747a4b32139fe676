/*
 * Persists Dictionary records in the dictionary table, which is searched by the file_md5 string.
 * The constructor builds one insert adapter that writes all six columns. It maps the use flag to 1
 * or 0 and passes the Operate value through a converter, which getDictionaryByMD5 and
 * getAllDictionary use in reverse when rebuilding objects. insertDictionaryList writes a whole
 * list in one transaction. The two reads run a SELECT, map rows by column name and close the
 * cursor and release the pooled query in finally.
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
import com.drabelix.reader.db.model.Dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DictionaryDao_Impl implements DictionaryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Dictionary> __insertionAdapterOfDictionary;

  // This converter is shared by the insert binding and both read paths, so the string written for
  // an Operate is the same form that is read back.
  private final Converters.OperateConverters operateConverters = new Converters.OperateConverters();

  public DictionaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDictionary = new EntityInsertionAdapter<Dictionary>(__db) {
      @Override
      public String createQuery() {
        // On a key clash SQLite deletes the existing row and inserts this one, so re-inserting a
        // dictionary with a known key overwrites all six columns.
        return "INSERT OR REPLACE INTO `dictionary` (`file_md5`,`dictionary_file_path`,`dictionary_name`,`sort`,`use`,`operate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dictionary value) {
        if (value.getFileMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileMD5());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getDictionaryName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDictionaryName());
        }
        // sort is bound as a long; an int value fits without loss and is read back with getInt.
        stmt.bindLong(4, value.getSort());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the reads treat any
        // nonzero value as true.
        _tmp = value.getUse() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final String _tmp_1;
        _tmp_1 = operateConverters.operateToString(value.getOperate());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insertDictionaryList(final List<Dictionary> fonts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDictionary.insert(fonts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Dictionary getDictionaryByMD5(final String md5) {
    // The md5 is bound as a parameter, not concatenated into the SQL. A null md5 binds NULL, and
    // NULL == NULL is not true in SQLite, so that call finds no row and returns null.
    final String _sql = "SELECT * FROM dictionary WHERE `file_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_file_path");
      final int _cursorIndexOfDictionaryName = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_name");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "use");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Dictionary _result;
      // Only the first row is read. If several rows share a file_md5, this query does not fix
      // which one comes first. No matching row gives a null result.
      if(_cursor.moveToFirst()) {
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpDictionaryName;
        if (_cursor.isNull(_cursorIndexOfDictionaryName)) {
          _tmpDictionaryName = null;
        } else {
          _tmpDictionaryName = _cursor.getString(_cursorIndexOfDictionaryName);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final boolean _tmpUse;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUse);
        // Any stored nonzero value maps to true, so 1 and 2 both give true; only 0 gives false.
        _tmpUse = _tmp != 0;
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        // A NULL operate column is handed to the converter as null, leaving its meaning to
        // stringToOperate.
        _tmpOperate = operateConverters.stringToOperate(_tmp_1);
        _result = new Dictionary(_tmpFileMD5,_tmpFilePath,_tmpDictionaryName,_tmpSort,_tmpUse,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Dictionary> getAllDictionary() {
    final String _sql = "SELECT * FROM dictionary";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_file_path");
      final int _cursorIndexOfDictionaryName = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_name");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "use");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // The list is sized from getCount, so adding every row needs no regrowth; an empty table
      // returns an empty list, not null.
      final List<Dictionary> _result = new ArrayList<Dictionary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Dictionary _item;
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpDictionaryName;
        if (_cursor.isNull(_cursorIndexOfDictionaryName)) {
          _tmpDictionaryName = null;
        } else {
          _tmpDictionaryName = _cursor.getString(_cursorIndexOfDictionaryName);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final boolean _tmpUse;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUse);
        _tmpUse = _tmp != 0;
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = operateConverters.stringToOperate(_tmp_1);
        _item = new Dictionary(_tmpFileMD5,_tmpFilePath,_tmpDictionaryName,_tmpSort,_tmpUse,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released last, after the cursor is closed, so the pooled object is returned
      // even when mapping a row throws.
      _statement.release();
    }
  }

  // An empty list means the database need not supply any converter instance to this DAO; the one
  // it uses is created in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
