/*
 * Saves and loads file_sync rows, each holding a file path, a file MD5 string, a file type and an
 * operate value, on top of a Room database. Writes go through one insertion adapter that binds the
 * four fields in column order. The type and operate values are turned into strings by converter
 * objects held as fields. Reads run SELECT queries and rebuild each cursor row into a FileSync
 * with the reverse conversions. Each call opens and closes its own transaction or cursor, so calls
 * share only the database and the converters.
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
import com.drabelix.reader.db.model.FileSync;
import com.drabelix.reader.db.model.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FileSyncDao_Impl implements FileSyncDao {
  /**
   * Database that every transaction and query below runs against; the insertion adapter is built
   * on the same instance.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert statement and its binding logic; both insert methods reuse it inside their
   * own transaction.
   */
  private final EntityInsertionAdapter<FileSync> __insertionAdapterOfFileSync;

  /**
   * The converters are plain instances owned by this DAO, which is why getRequiredConverters has
   * nothing to ask for.
   */
  private final Converters.FileTypeConverters __fileTypeConverters = new Converters.FileTypeConverters();

  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  public FileSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileSync = new EntityInsertionAdapter<FileSync>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing one on a unique or primary key
        // replaces it instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `file_sync` (`file_path`,`file_md5`,`type`,`operate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileSync value) {
        // Placeholders are 1-based and follow the column list above. A null field is bound as SQL
        // NULL rather than skipped, so a FileSync with no MD5 stores NULL in file_md5.
        if (value.getFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilePath());
        }
        if (value.getFileMD5() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileMD5());
        }
        final String _tmp;
        // The converter decides the stored text for the type. If it returns null, the column gets
        // NULL, just as for the plain string fields.
        _tmp = __fileTypeConverters.fileTypeToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __operateConverters.operateToString(value.getOperate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insertFileSyncList(final List<FileSync> fileSyncs) {
    // The whole list is written in one transaction. If any row's insert throws,
    // setTransactionSuccessful is never reached and endTransaction rolls back, so of three rows
    // either all three are saved or none are.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileSync.insert(fileSyncs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFileSync(final FileSync fileSync) {
    // Single-row form of the same pattern: the insert commits or rolls back as a unit.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileSync.insert(fileSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FileSync getFileSyncByPath(final String filePath) {
    final String _sql = "SELECT * FROM file_sync WHERE file_path ==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as NULL. Because == never matches NULL in SQL, such a lookup finds no
    // row and the method returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws here instead of letting the code read a wrong index.
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final FileSync _result;
      // Only the first row the cursor yields is mapped. With no ORDER BY, which of several
      // matching rows that is stays unfixed; no match gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final FileType _tmpType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        // The stored text, which may be null, goes to the converter, which mirrors the conversion
        // used when binding.
        _tmpType = __fileTypeConverters.stringToFileType(_tmp);
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp_1);
        _result = new FileSync(_tmpFilePath,_tmpFileMD5,_tmpType,_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws; the
      // statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileSync> getFileSyncList() {
    final String _sql = "SELECT * FROM file_sync";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<FileSync> _result = new ArrayList<FileSync>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileSync _item;
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpFileMD5;
        if (_cursor.isNull(_cursorIndexOfFileMD5)) {
          _tmpFileMD5 = null;
        } else {
          _tmpFileMD5 = _cursor.getString(_cursorIndexOfFileMD5);
        }
        final FileType _tmpType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        _tmpType = __fileTypeConverters.stringToFileType(_tmp);
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp_1);
        _item = new FileSync(_tmpFilePath,_tmpFileMD5,_tmpType,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An empty list means no converter has to be supplied from outside, because this DAO creates its
   * own converter instances.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
