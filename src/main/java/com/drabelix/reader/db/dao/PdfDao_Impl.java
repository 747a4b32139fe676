/*
 * Maps rows of the pdf table to and from Pdf objects, turning the operate column into an Operate
 * through Converters.OperateConverters when writing and reading. Writes go through one insertion
 * adapter built in the constructor, which binds book_md5, pdf_file_path and the converted operate
 * in the column order of its INSERT. Reads open a cursor, find each column's index by name, and
 * build every Pdf from the three values in that same order. Each method asserts it is not inside a
 * suspending transaction before touching the database.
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
import com.drabelix.reader.db.model.Pdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access to the pdf table: a batch upsert, a single lookup by book_md5 and a full scan, all
 * blocking on the calling thread.
 */
@SuppressWarnings("unchecked")
public final class PdfDao_Impl implements PdfDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Pdf> __insertionAdapterOfPdf;

  /**
   * One converter instance serves the adapter and both readers; the string operateToString writes
   * must parse back through stringToOperate, or a row reads back a different Operate.
   */
  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  public PdfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdf = new EntityInsertionAdapter<Pdf>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key replaces the stored row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `pdf` (`book_md5`,`pdf_file_path`,`operate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pdf value) {
        // Placeholders 1 to 3 follow the column order in the statement; a null field is bound as
        // SQL NULL.
        if (value.getBookMD5() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookMD5());
        }
        if (value.getPdfFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPdfFilePath());
        }
        final String _tmp;
        // A null from the converter is stored as NULL in the operate column.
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
  public void insertPdfList(final List<Pdf> books) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if any row throws, endTransaction runs without
    // setTransactionSuccessful and the batch is rolled back as a unit. An empty list writes
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdf.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Pdf getPdfByMD5(final String fileMD5) {
    final String _sql = "SELECT * FROM pdf WHERE `book_md5`==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null fileMD5 binds NULL, and NULL == NULL is not true in SQL, so no row matches and the
    // method returns null.
    if (fileMD5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileMD5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfPdfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_file_path");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final Pdf _result;
      // Only the first matching row is read; if no row matches, the result is null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpPdfFilePath;
        if (_cursor.isNull(_cursorIndexOfPdfFilePath)) {
          _tmpPdfFilePath = null;
        } else {
          _tmpPdfFilePath = _cursor.getString(_cursorIndexOfPdfFilePath);
        }
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        // When the column is NULL, the converter receives null, and what comes back is whatever it
        // returns for null.
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _result = new Pdf(_tmpBookMD5,_tmpPdfFilePath,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor and returns the pooled query even when reading a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Pdf> getAllPdf() {
    final String _sql = "SELECT * FROM pdf";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "book_md5");
      final int _cursorIndexOfPdfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_file_path");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // Sized from getCount so the list does not grow while filling; an empty table gives an empty
      // list, never null.
      final List<Pdf> _result = new ArrayList<Pdf>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Pdf _item;
        final String _tmpBookMD5;
        if (_cursor.isNull(_cursorIndexOfBookMD5)) {
          _tmpBookMD5 = null;
        } else {
          _tmpBookMD5 = _cursor.getString(_cursorIndexOfBookMD5);
        }
        final String _tmpPdfFilePath;
        if (_cursor.isNull(_cursorIndexOfPdfFilePath)) {
          _tmpPdfFilePath = null;
        } else {
          _tmpPdfFilePath = _cursor.getString(_cursorIndexOfPdfFilePath);
        }
        final Operate _tmpOperate;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp);
        _item = new Pdf(_tmpBookMD5,_tmpPdfFilePath,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters have to be supplied from outside, because the DAO creates its own
   * OperateConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
