/*
 * Stores reading sessions as statistic rows with an id, start and end times and a duration. Single
 * and list upserts share one adapter, and a list delete matches rows by id, each write inside its
 * own transaction. Both reads build a pooled query and hand it to __query, which maps every row
 * and frees the cursor and the query. The time-range read filters on start_time alone.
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

import com.drabelix.reader.db.model.Statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDao_Impl implements StatisticDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Statistic> __insertionAdapterOfStatistic;

  private final EntityDeletionOrUpdateAdapter<Statistic> __deletionAdapterOfStatistic;

  public StatisticDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatistic = new EntityInsertionAdapter<Statistic>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, so SQLite assigns the next AUTOINCREMENT value.
        return "INSERT OR REPLACE INTO `statistic` (`id`,`start_time`,`end_time`,`duration`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Statistic value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // The three time values are primitive longs, so they bind directly with no null branch.
        stmt.bindLong(2, value.getStartTime());
        stmt.bindLong(3, value.getEndTime());
        stmt.bindLong(4, value.getDuration());
      }
    };
    // The delete binds only the id. An entity with a null id binds NULL, which matches no row, so
    // nothing is removed for it.
    this.__deletionAdapterOfStatistic = new EntityDeletionOrUpdateAdapter<Statistic>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `statistic` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Statistic value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertStatistic(final Statistic statistic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStatistic.insert(statistic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStatisticList(final List<Statistic> statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is upserted in one transaction. A throw on any entry rolls back the entries
      // already written.
      __insertionAdapterOfStatistic.insert(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStatisticList(final List<Statistic> statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity inside this transaction. An empty list
      // changes nothing and still commits.
      __deletionAdapterOfStatistic.handleMultiple(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Statistic> getStatisticList() {
    final String _sql = "SELECT * FROM statistic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public List<Statistic> findStatisticsByTimeRange(final long startTime, final long endTime) {
    // BETWEEN includes both ends and checks only start_time. With startTime 100 and endTime 200,
    // rows starting at 100 or 200 match, even one that ends at 500. If startTime is greater than
    // endTime, no row matches.
    final String _sql = "SELECT * FROM statistic WHERE start_time between ? and ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, startTime);
    _statement.bindLong(2, endTime);
    return __query(_statement);
  }

  // This takes ownership of the statement passed in and releases it in finally, so callers must
  // not use it after the call.
  private List<Statistic> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final List<Statistic> _result = new ArrayList<Statistic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Statistic _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // The id is read with getInt and boxed. A NULL cell stays null instead of becoming 0.
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item = new Statistic(_tmpId,_tmpStartTime,_tmpEndTime);
        // duration is a body property, so it is set after construction from its own column.
        _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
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
