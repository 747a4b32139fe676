/*
 * Stores and loads Css records in the css table. The tag list and the Operate value are turned
 * into strings on the way in and back into objects on the way out. Both conversions go through
 * converter instances held in this DAO's fields, which the insert adapter and getCssList share.
 * Writes run their adapter inside a transaction that commits only on success. The read maps every
 * row of a full-table SELECT and frees the cursor and pooled query in finally.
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

import com.drabelix.base.sync.Operate;
import com.drabelix.reader.db.Converters;
import com.drabelix.reader.db.model.Css;
import com.drabelix.reader.ui.core.entity.CssTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CssDao_Impl implements CssDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Css> __insertionAdapterOfCss;

  private final EntityDeletionOrUpdateAdapter<Css> __deletionAdapterOfCss;

  // This converter is used by both the insert binding and the row mapping, so the string form
  // written must be one that stringToCssTags can read back; a change to one direction must be
  // matched in the other.
  private final Converters.CssTagsConverters cssTagsConverters = new Converters.CssTagsConverters();

  private final Converters.OperateConverters operateConverters = new Converters.OperateConverters();

  public CssDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCss = new EntityInsertionAdapter<Css>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites the existing row for a clashing key, including its css_tags
        // and operate strings, instead of failing.
        return "INSERT OR REPLACE INTO `css` (`id`,`name`,`css_tags`,`operate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Css value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp;
        // Whatever string the converter returns is stored; a null result becomes SQL NULL rather
        // than a bound string.
        _tmp = cssTagsConverters.cssTagsToString(value.getCssTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = operateConverters.operateToString(value.getOperate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfCss = new EntityDeletionOrUpdateAdapter<Css>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the object's other fields play no part; a null id binds NULL, which
        // matches no row.
        return "DELETE FROM `css` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Css value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertCss(final Css css) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCss.insert(css);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCss(final Css css) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one object. The transaction means the delete either
      // commits fully or is rolled back when the call throws.
      __deletionAdapterOfCss.handle(css);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Css> getCssList() {
    final String _sql = "SELECT * FROM css";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCssTags = CursorUtil.getColumnIndexOrThrow(_cursor, "css_tags");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // The list is presized to the row count so it does not grow while every row is added; an
      // empty table yields an empty list.
      final List<Css> _result = new ArrayList<Css>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Css _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final List<CssTag> _tmpCssTags;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCssTags)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCssTags);
        }
        // A NULL column reaches the converter as null, so stringToCssTags decides what an absent
        // tag list becomes.
        _tmpCssTags = cssTagsConverters.stringToCssTags(_tmp);
        final Operate _tmpOperate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = operateConverters.stringToOperate(_tmp_1);
        _item = new Css(_tmpId,_tmpName,_tmpCssTags,_tmpOperate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list means the database has no converter instances to supply for this DAO; both
  // converters used here are created in its own fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
