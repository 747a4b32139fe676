/*
 * Saves and loads font rows on a Room database. Each row is keyed in queries by a file MD5 string
 * and carries a font file path, a family name, integer style and weight, and an operate value. One
 * insertion adapter binds the six fields in column order and converts the operate value to text.
 * The read methods map cursor rows back into Font objects, one by MD5 and one for the whole table.
 * Each call opens and closes its own transaction or cursor, so calls share only the database and
 * the converter.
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
import com.drabelix.reader.db.model.Font;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FontDao_Impl implements FontDao {
  /**
   * Database that every transaction and query below runs against; the insertion adapter is bound
   * to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement plus binding logic, reused by insertFontList.
   */
  private final EntityInsertionAdapter<Font> __insertionAdapterOfFont;

  /**
   * The only converter this DAO needs, since operate is the sole field that is not a string or an
   * int.
   */
  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  public FontDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFont = new EntityInsertionAdapter<Font>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a row that clashes on a unique or primary key overwrite the existing one
        // rather than fail the insert.
        return "INSERT OR REPLACE INTO `font` (`file_md5`,`font_file_path`,`font_family`,`font_style`,`font_weight`,`operate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Font value) {
        // Indexes 1 to 6 follow the column list above. Each nullable string is bound as NULL when
        // absent, so a Font with no family stores NULL in font_family.
        if (value.getFileMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileMD5());
        }
        if (value.getFontFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFontFilePath());
        }
        if (value.getFontFamily() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFontFamily());
        }
        // Style and weight are ints and are bound without a null check, widened to long: a style
        // of 1 and a weight of 700 are stored as the integers 1 and 700.
        stmt.bindLong(4, value.getFontStyle());
        stmt.bindLong(5, value.getFontWeight());
        final String _tmp;
        // A null result from the converter stores NULL in the operate column.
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
  public void insertFontList(final List<Font> fonts) {
    // Every font in the list is written in one transaction. Any failing insert skips
    // setTransactionSuccessful, so endTransaction rolls back all rows already inserted in this
    // call. An empty list commits a transaction that writes nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFont.insert(fonts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Font getFontByMD5(final String fileMD5) {
    // The MD5 is passed as a bound argument, not spliced into the SQL, so its text cannot change
    // the query.
    final String _sql = "SELECT * FROM font WHERE `file_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MD5 binds NULL, and since == never matches NULL in SQL, the method then returns null.
    if (fileMD5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileMD5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once. A column missing from the result throws an
      // error instead of mapping the wrong data.
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfFontFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "font_file_path");
      final int _cursorIndexOfFontFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "font_family");
      final int _cursorIndexOfFontStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "font_style");
      final int _cursorIndexOfFontWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "font_weight");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Font _result;
      // Only the first row the cursor yields is mapped, and there is no ORDER BY to pick among
      // several matches. An empty result returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final String _tmpFontFilePath;
        if (_cursor.isNull(_cursorIndexOfFontFilePath)) {
          _tmpFontFilePath = null;
        } else {
          _tmpFontFilePath = _cursor.getString(_cursorIndexOfFontFilePath);
        }
        final String _tmpFontFamily;
        if (_cursor.isNull(_cursorIndexOfFontFamily)) {
          _tmpFontFamily = null;
        } else {
          _tmpFontFamily = _cursor.getString(_cursorIndexOfFontFamily);
        }
        final int _tmpFontStyle;
        // Style and weight are read without a null check. On Android's SQLite cursor a NULL read
        // with getInt comes back as 0, so a missing weight maps to 0.
        _tmpFontStyle = _cursor.getInt(_cursorIndexOfFontStyle);
        final int _tmpFontWeight;
        _tmpFontWeight = _cursor.getInt(_cursorIndexOfFontWeight);
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        // This reverses the conversion done on insert; a NULL column reaches the converter as a
        // null string.
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _result = new Font(_tmpFileMD5,_tmpFontFilePath,_tmpFontFamily,_tmpFontStyle,_tmpFontWeight,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws: it closes the cursor and returns the statement to
      // the pool, after which the statement must not be touched.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Font> getAllFont() {
    // Reads the whole table with no filter or order, so the list follows whatever row order SQLite
    // returns.
    final String _sql = "SELECT * FROM font";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfFontFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "font_file_path");
      final int _cursorIndexOfFontFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "font_family");
      final int _cursorIndexOfFontStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "font_style");
      final int _cursorIndexOfFontWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "font_weight");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // Presized to the row count; an empty table gives an empty list rather than null.
      final List<Font> _result = new ArrayList<Font>(_cursor.getCount());
      // Each step maps one row with the same null handling and converter use as getFontByMD5.
      while (_cursor.moveToNext()) {
        final Font _item;
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final String _tmpFontFilePath;
        if (_cursor.isNull(_cursorIndexOfFontFilePath)) {
          _tmpFontFilePath = null;
        } else {
          _tmpFontFilePath = _cursor.getString(_cursorIndexOfFontFilePath);
        }
        final String _tmpFontFamily;
        if (_cursor.isNull(_cursorIndexOfFontFamily)) {
          _tmpFontFamily = null;
        } else {
          _tmpFontFamily = _cursor.getString(_cursorIndexOfFontFamily);
        }
        final int _tmpFontStyle;
        _tmpFontStyle = _cursor.getInt(_cursorIndexOfFontStyle);
        final int _tmpFontWeight;
        _tmpFontWeight = _cursor.getInt(_cursorIndexOfFontWeight);
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _item = new Font(_tmpFileMD5,_tmpFontFilePath,_tmpFontFamily,_tmpFontStyle,_tmpFontWeight,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because the converter is created inside this class, so nothing has to be supplied from
   * outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
