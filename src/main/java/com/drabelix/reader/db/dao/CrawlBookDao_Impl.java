/*
 * Stores, deletes and reads `CrawlBook` rows in the `crawl_book` SQLite table through Room. Writes
 * go through two prepared-statement adapters built once in the constructor. The insert adapter
 * binds all 33 columns in a fixed order, and the delete adapter binds only `bookUrl`. Reads go
 * through three queries: a one-shot list, a `Flow` that re-runs on table changes, and a single-row
 * lookup by `bookUrl`. Each query maps every cursor row into a new `CrawlBook` with the same
 * column-by-column code. `readConfig` and `operate` pass through converter objects in both
 * directions, so text written by `bind` must be readable by the matching `stringTo...` call.
 */
package com.drabelix.reader.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabelix.base.sync.Operate;
import com.drabelix.crawler.data.entities.CrawlBook;
import com.drabelix.reader.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements `CrawlBookDao` for one `RoomDatabase`. All members share the database handle, the two
 * adapters and the two converter instances, and none of them hold per-call state, so one instance
 * can serve every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CrawlBookDao_Impl implements CrawlBookDao {
  // The one database all statements run against. It also supplies the transaction calls and the
  // suspending-transaction guard used by the blocking methods.
  private final RoomDatabase __db;

  // Built in the constructor. It holds the `INSERT OR REPLACE` statement and the code that binds
  // one `CrawlBook` into it. `insertCrawlBookList` uses it inside a transaction.
  private final EntityInsertionAdapter<CrawlBook> __insertionAdapterOfCrawlBook;

  // Built in the constructor. It holds the delete-by-`bookUrl` statement, and `deleteCrawlBook`
  // uses it.
  private final EntityDeletionOrUpdateAdapter<CrawlBook> __deletionAdapterOfCrawlBook;

  // Converts `CrawlBook.ReadConfig` to and from the text stored in the `readConfig` column. The
  // insert binder uses it on write, and all three read paths use it on read.
  private final CrawlBook.Converters __converters = new CrawlBook.Converters();

  // Converts `Operate` to and from the text stored in the `operate` column. It is used at column
  // 33 on write and after reading the `operate` column on every read path.
  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  // Only stores the database and builds the two adapters. No SQL runs here; statements are
  // compiled when an adapter is first used.
  public CrawlBookDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Writes whole entities. Every column is written on each insert, so a row that is replaced
    // takes all its values from the passed object.
    this.__insertionAdapterOfCrawlBook = new EntityInsertionAdapter<CrawlBook>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There are 33 placeholders, and the ?-position of each column is the index used in `bind`
        // below. Adding or reordering a column means changing this list, the placeholder count and
        // every bind index together. `group` and `order` are SQL keywords, which is why every name
        // is back-quoted. `OR REPLACE` turns a unique-key conflict into deletion of the old row
        // and insertion of the new one, instead of an error.
        return "INSERT OR REPLACE INTO `crawl_book` (`bookUrl`,`tocUrl`,`origin`,`originName`,`name`,`author`,`kind`,`customTag`,`coverUrl`,`customCoverUrl`,`intro`,`customIntro`,`charset`,`type`,`group`,`latestChapterTitle`,`latestChapterTime`,`lastCheckTime`,`lastCheckCount`,`totalChapterNum`,`durChapterTitle`,`durChapterIndex`,`durChapterPos`,`durChapterTime`,`wordCount`,`canUpdate`,`order`,`originOrder`,`variable`,`readConfig`,`syncTime`,`font_size`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final CrawlBook value) {
        // Each nullable text field binds SQL NULL when absent and its string otherwise. The same
        // pattern repeats for every `String` column up to index 29.
        if (value.getBookUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookUrl());
        }
        if (value.getTocUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTocUrl());
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrigin());
        }
        if (value.getOriginName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOriginName());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getKind() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKind());
        }
        if (value.getCustomTag() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCustomTag());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCoverUrl());
        }
        if (value.getCustomCoverUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustomCoverUrl());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIntro());
        }
        if (value.getCustomIntro() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCustomIntro());
        }
        if (value.getCharset() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCharset());
        }
        // `type` and `group` are primitives, so they are bound directly with no null check. An
        // `int` is widened to `long` for `bindLong`.
        stmt.bindLong(14, value.getType());
        stmt.bindLong(15, value.getGroup());
        if (value.getLatestChapterTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLatestChapterTitle());
        }
        // Times, counts and positions at indices 17 to 20 and 22 to 24 are also primitives and
        // always bound as integers, so these columns never receive NULL from this path.
        stmt.bindLong(17, value.getLatestChapterTime());
        stmt.bindLong(18, value.getLastCheckTime());
        stmt.bindLong(19, value.getLastCheckCount());
        stmt.bindLong(20, value.getTotalChapterNum());
        if (value.getDurChapterTitle() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDurChapterTitle());
        }
        stmt.bindLong(22, value.getDurChapterIndex());
        stmt.bindLong(23, value.getDurChapterPos());
        stmt.bindLong(24, value.getDurChapterTime());
        if (value.getWordCount() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getWordCount());
        }
        // SQLite has no boolean type, so `canUpdate` is stored as an integer. `true` is written as
        // 1 and `false` as 0, and the read paths turn any non-zero value back into `true`.
        final int _tmp = value.getCanUpdate() ? 1 : 0;
        stmt.bindLong(26, _tmp);
        stmt.bindLong(27, value.getOrder());
        stmt.bindLong(28, value.getOriginOrder());
        if (value.getVariable() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getVariable());
        }
        // `readConfig` is stored as text produced by the converter. If the converter returns null,
        // for example for a missing config, the column gets NULL. On read, that NULL is handed
        // back to `stringToReadConfig`.
        final String _tmp_1 = __converters.readConfigToString(value.getReadConfig());
        if (_tmp_1 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_1);
        }
        // Index 32 targets the column named `font_size`, although the getter is `getFontSize`. The
        // read paths look up the same `font_size` name.
        stmt.bindLong(31, value.getSyncTime());
        stmt.bindLong(32, value.getFontSize());
        // `operate` is stored as converter text at the last placeholder, 33, with NULL when the
        // converter yields null.
        final String _tmp_2 = __operateConverters.operateToString(value.getOperate());
        if (_tmp_2 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_2);
        }
      }
    };
    // Builds the statement used for deletion. It needs only the key column, so the other fields of
    // the passed entity are ignored.
    this.__deletionAdapterOfCrawlBook = new EntityDeletionOrUpdateAdapter<CrawlBook>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches rows by `bookUrl` alone. If `bookUrl` is null, NULL is bound, and `= NULL` is
        // never true in SQL, so nothing is deleted.
        return "DELETE FROM `crawl_book` WHERE `bookUrl` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final CrawlBook value) {
        // Binds the only placeholder: NULL for a missing URL, otherwise the URL string.
        if (value.getBookUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookUrl());
        }
      }
    };
  }

  // Writes the whole list in one transaction, so either every book is stored or, if any insert
  // throws, none are. An empty list opens and commits a transaction without writing anything.
  @Override
  public void insertCrawlBookList(final List<CrawlBook> crawlBooks) {
    // Blocking entry point. Room checks here that the call is not made from inside a suspending
    // (coroutine) transaction, where a blocking call on this thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the compiled insert once per element, reusing one statement. Two elements with the
      // same unique key leave only the later one, because of `OR REPLACE`.
      __insertionAdapterOfCrawlBook.insert(crawlBooks);
      // Marks the transaction successful only after every insert has returned. If an exception
      // skips this line, `endTransaction` rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed. It commits only if
      // the line above was reached.
      __db.endTransaction();
    }
  }

  // Deletes the row whose `bookUrl` equals the given book's `bookUrl`, inside its own transaction.
  // If no row matches, nothing changes and no error is raised.
  @Override
  public void deleteCrawlBook(final CrawlBook crawlBook) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` returns the number of deleted rows (0 or more), which this method drops, so
      // callers cannot tell whether a row existed.
      __deletionAdapterOfCrawlBook.handle(crawlBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads the entire table on the calling thread and returns one `CrawlBook` per row, in the order
  // SQLite returns them, since the query has no ORDER BY.
  @Override
  public List<CrawlBook> getCrawlBookList() {
    final String _sql = "SELECT * FROM crawl_book";
    // Takes a pooled query object with no arguments. It must go back to the pool through
    // `release()`, which is done in the `finally` block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor must
    // be closed by this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name rather than assumed from `SELECT *`, so the
      // table's column order does not matter. A column missing from the table makes this throw
      // before any row is read.
      final int _cursorIndexOfBookUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrl");
      final int _cursorIndexOfTocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tocUrl");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfCustomTag = CursorUtil.getColumnIndexOrThrow(_cursor, "customTag");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfCustomCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customCoverUrl");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfCustomIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "customIntro");
      final int _cursorIndexOfCharset = CursorUtil.getColumnIndexOrThrow(_cursor, "charset");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfLatestChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTitle");
      final int _cursorIndexOfLatestChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTime");
      final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckTime");
      final int _cursorIndexOfLastCheckCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckCount");
      final int _cursorIndexOfTotalChapterNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalChapterNum");
      final int _cursorIndexOfDurChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTitle");
      final int _cursorIndexOfDurChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterIndex");
      final int _cursorIndexOfDurChapterPos = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterPos");
      final int _cursorIndexOfDurChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTime");
      final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
      final int _cursorIndexOfCanUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "canUpdate");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfOriginOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originOrder");
      final int _cursorIndexOfVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "variable");
      final int _cursorIndexOfReadConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "readConfig");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      // The `fontSize` field lives in a column named `font_size`, the same name bound at index 32
      // on insert.
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // Pre-sizes the list to the row count. An empty table gives an empty list, never null.
      final List<CrawlBook> _result = new ArrayList<CrawlBook>(_cursor.getCount());
      // Visits each row once. `moveToNext` starts before the first row and returns false after the
      // last.
      while (_cursor.moveToNext()) {
        final CrawlBook _item;
        final String _tmpBookUrl;
        // Text columns are null-checked before reading, so a stored NULL becomes a null field
        // instead of whatever `getString` would yield. The same check repeats for every nullable
        // text column.
        if (_cursor.isNull(_cursorIndexOfBookUrl)) {
          _tmpBookUrl = null;
        } else {
          _tmpBookUrl = _cursor.getString(_cursorIndexOfBookUrl);
        }
        final String _tmpTocUrl;
        if (_cursor.isNull(_cursorIndexOfTocUrl)) {
          _tmpTocUrl = null;
        } else {
          _tmpTocUrl = _cursor.getString(_cursorIndexOfTocUrl);
        }
        final String _tmpOrigin;
        if (_cursor.isNull(_cursorIndexOfOrigin)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        }
        final String _tmpOriginName;
        if (_cursor.isNull(_cursorIndexOfOriginName)) {
          _tmpOriginName = null;
        } else {
          _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpKind;
        if (_cursor.isNull(_cursorIndexOfKind)) {
          _tmpKind = null;
        } else {
          _tmpKind = _cursor.getString(_cursorIndexOfKind);
        }
        final String _tmpCustomTag;
        if (_cursor.isNull(_cursorIndexOfCustomTag)) {
          _tmpCustomTag = null;
        } else {
          _tmpCustomTag = _cursor.getString(_cursorIndexOfCustomTag);
        }
        final String _tmpCoverUrl;
        if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null;
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        }
        final String _tmpCustomCoverUrl;
        if (_cursor.isNull(_cursorIndexOfCustomCoverUrl)) {
          _tmpCustomCoverUrl = null;
        } else {
          _tmpCustomCoverUrl = _cursor.getString(_cursorIndexOfCustomCoverUrl);
        }
        final String _tmpIntro;
        if (_cursor.isNull(_cursorIndexOfIntro)) {
          _tmpIntro = null;
        } else {
          _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        }
        final String _tmpCustomIntro;
        if (_cursor.isNull(_cursorIndexOfCustomIntro)) {
          _tmpCustomIntro = null;
        } else {
          _tmpCustomIntro = _cursor.getString(_cursorIndexOfCustomIntro);
        }
        final String _tmpCharset;
        if (_cursor.isNull(_cursorIndexOfCharset)) {
          _tmpCharset = null;
        } else {
          _tmpCharset = _cursor.getString(_cursorIndexOfCharset);
        }
        // Primitive columns are read without a null check, because the entity holds them as `int`
        // or `long`.
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpGroup;
        _tmpGroup = _cursor.getLong(_cursorIndexOfGroup);
        final String _tmpLatestChapterTitle;
        if (_cursor.isNull(_cursorIndexOfLatestChapterTitle)) {
          _tmpLatestChapterTitle = null;
        } else {
          _tmpLatestChapterTitle = _cursor.getString(_cursorIndexOfLatestChapterTitle);
        }
        final long _tmpLatestChapterTime;
        _tmpLatestChapterTime = _cursor.getLong(_cursorIndexOfLatestChapterTime);
        final long _tmpLastCheckTime;
        _tmpLastCheckTime = _cursor.getLong(_cursorIndexOfLastCheckTime);
        final int _tmpLastCheckCount;
        _tmpLastCheckCount = _cursor.getInt(_cursorIndexOfLastCheckCount);
        final int _tmpTotalChapterNum;
        _tmpTotalChapterNum = _cursor.getInt(_cursorIndexOfTotalChapterNum);
        final String _tmpDurChapterTitle;
        if (_cursor.isNull(_cursorIndexOfDurChapterTitle)) {
          _tmpDurChapterTitle = null;
        } else {
          _tmpDurChapterTitle = _cursor.getString(_cursorIndexOfDurChapterTitle);
        }
        final int _tmpDurChapterIndex;
        _tmpDurChapterIndex = _cursor.getInt(_cursorIndexOfDurChapterIndex);
        final int _tmpDurChapterPos;
        _tmpDurChapterPos = _cursor.getInt(_cursorIndexOfDurChapterPos);
        final long _tmpDurChapterTime;
        _tmpDurChapterTime = _cursor.getLong(_cursorIndexOfDurChapterTime);
        final String _tmpWordCount;
        if (_cursor.isNull(_cursorIndexOfWordCount)) {
          _tmpWordCount = null;
        } else {
          _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
        }
        // Rebuilds the boolean from the stored integer: 0 gives `false`, and any other value, such
        // as 1 or 2, gives `true`.
        final boolean _tmpCanUpdate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanUpdate);
        _tmpCanUpdate = _tmp != 0;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final int _tmpOriginOrder;
        _tmpOriginOrder = _cursor.getInt(_cursorIndexOfOriginOrder);
        final String _tmpVariable;
        if (_cursor.isNull(_cursorIndexOfVariable)) {
          _tmpVariable = null;
        } else {
          _tmpVariable = _cursor.getString(_cursorIndexOfVariable);
        }
        // `readConfig` is read as text (or null) and passed to the converter, which decides what a
        // NULL column becomes.
        final com.drabelix.crawler.data.entities.CrawlBook.ReadConfig _tmpReadConfig;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfReadConfig)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfReadConfig);
        }
        _tmpReadConfig = __converters.stringToReadConfig(_tmp_1);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        final int _tmpFontSize;
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        // Same two-step read for `operate`: first the raw text or null, then `stringToOperate`.
        final Operate _tmpOperate;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp_2);
        // Arguments follow the `CrawlBook` constructor's parameter order, which matches the insert
        // column order. Swapping two same-typed arguments here would compile but mix up fields.
        _item = new CrawlBook(_tmpBookUrl,_tmpTocUrl,_tmpOrigin,_tmpOriginName,_tmpName,_tmpAuthor,_tmpKind,_tmpCustomTag,_tmpCoverUrl,_tmpCustomCoverUrl,_tmpIntro,_tmpCustomIntro,_tmpCharset,_tmpType,_tmpGroup,_tmpLatestChapterTitle,_tmpLatestChapterTime,_tmpLastCheckTime,_tmpLastCheckCount,_tmpTotalChapterNum,_tmpDurChapterTitle,_tmpDurChapterIndex,_tmpDurChapterPos,_tmpDurChapterTime,_tmpWordCount,_tmpCanUpdate,_tmpOrder,_tmpOriginOrder,_tmpVariable,_tmpReadConfig,_tmpSyncTime,_tmpFontSize,_tmpOperate);
        _result.add(_item);
      }
      // Returns the filled list. Rows were converted eagerly, so the list stays valid after the
      // cursor is closed.
      return _result;
    } finally {
      // Cursor and statement are released even if a column lookup or conversion throws, so a
      // failed read does not leak either one.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a cold `Flow` that emits the full table list, then emits again each time Room sees a
  // write to `crawl_book`. It runs the same mapping as `getCrawlBookList`, so any schema change
  // must be made in all three read methods.
  @Override
  public Flow<List<CrawlBook>> getCrawlBookListFlow() {
    final String _sql = "SELECT * FROM crawl_book";
    // Acquired once, when the `Flow` is created, and reused for every re-query. For that reason it
    // is not released after each emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `false` runs the query outside a transaction. The table array tells Room which table's
    // changes should trigger a new emission. The `Callable` below is the body run for each
    // emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"crawl_book"}, new Callable<List<CrawlBook>>() {
      @Override
      @NonNull
      public List<CrawlBook> call() throws Exception {
        // There is no suspending-transaction check here, since Room schedules this body itself
        // rather than running it on the caller's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up again on every emission, because each run gets a fresh
          // cursor.
          final int _cursorIndexOfBookUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrl");
          final int _cursorIndexOfTocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tocUrl");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfCustomTag = CursorUtil.getColumnIndexOrThrow(_cursor, "customTag");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfCustomCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customCoverUrl");
          final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
          final int _cursorIndexOfCustomIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "customIntro");
          final int _cursorIndexOfCharset = CursorUtil.getColumnIndexOrThrow(_cursor, "charset");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
          final int _cursorIndexOfLatestChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTitle");
          final int _cursorIndexOfLatestChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTime");
          final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckTime");
          final int _cursorIndexOfLastCheckCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckCount");
          final int _cursorIndexOfTotalChapterNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalChapterNum");
          final int _cursorIndexOfDurChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTitle");
          final int _cursorIndexOfDurChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterIndex");
          final int _cursorIndexOfDurChapterPos = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterPos");
          final int _cursorIndexOfDurChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTime");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final int _cursorIndexOfCanUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "canUpdate");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfOriginOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originOrder");
          final int _cursorIndexOfVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "variable");
          final int _cursorIndexOfReadConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "readConfig");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
          final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
          final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
          // Each emission builds a new list. A table that is empty at that moment emits an empty
          // list.
          final List<CrawlBook> _result = new ArrayList<CrawlBook>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CrawlBook _item;
            final String _tmpBookUrl;
            if (_cursor.isNull(_cursorIndexOfBookUrl)) {
              _tmpBookUrl = null;
            } else {
              _tmpBookUrl = _cursor.getString(_cursorIndexOfBookUrl);
            }
            final String _tmpTocUrl;
            if (_cursor.isNull(_cursorIndexOfTocUrl)) {
              _tmpTocUrl = null;
            } else {
              _tmpTocUrl = _cursor.getString(_cursorIndexOfTocUrl);
            }
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpOriginName;
            if (_cursor.isNull(_cursorIndexOfOriginName)) {
              _tmpOriginName = null;
            } else {
              _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getString(_cursorIndexOfKind);
            }
            final String _tmpCustomTag;
            if (_cursor.isNull(_cursorIndexOfCustomTag)) {
              _tmpCustomTag = null;
            } else {
              _tmpCustomTag = _cursor.getString(_cursorIndexOfCustomTag);
            }
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpCustomCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCustomCoverUrl)) {
              _tmpCustomCoverUrl = null;
            } else {
              _tmpCustomCoverUrl = _cursor.getString(_cursorIndexOfCustomCoverUrl);
            }
            final String _tmpIntro;
            if (_cursor.isNull(_cursorIndexOfIntro)) {
              _tmpIntro = null;
            } else {
              _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
            }
            final String _tmpCustomIntro;
            if (_cursor.isNull(_cursorIndexOfCustomIntro)) {
              _tmpCustomIntro = null;
            } else {
              _tmpCustomIntro = _cursor.getString(_cursorIndexOfCustomIntro);
            }
            final String _tmpCharset;
            if (_cursor.isNull(_cursorIndexOfCharset)) {
              _tmpCharset = null;
            } else {
              _tmpCharset = _cursor.getString(_cursorIndexOfCharset);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpGroup;
            _tmpGroup = _cursor.getLong(_cursorIndexOfGroup);
            final String _tmpLatestChapterTitle;
            if (_cursor.isNull(_cursorIndexOfLatestChapterTitle)) {
              _tmpLatestChapterTitle = null;
            } else {
              _tmpLatestChapterTitle = _cursor.getString(_cursorIndexOfLatestChapterTitle);
            }
            final long _tmpLatestChapterTime;
            _tmpLatestChapterTime = _cursor.getLong(_cursorIndexOfLatestChapterTime);
            final long _tmpLastCheckTime;
            _tmpLastCheckTime = _cursor.getLong(_cursorIndexOfLastCheckTime);
            final int _tmpLastCheckCount;
            _tmpLastCheckCount = _cursor.getInt(_cursorIndexOfLastCheckCount);
            final int _tmpTotalChapterNum;
            _tmpTotalChapterNum = _cursor.getInt(_cursorIndexOfTotalChapterNum);
            final String _tmpDurChapterTitle;
            if (_cursor.isNull(_cursorIndexOfDurChapterTitle)) {
              _tmpDurChapterTitle = null;
            } else {
              _tmpDurChapterTitle = _cursor.getString(_cursorIndexOfDurChapterTitle);
            }
            final int _tmpDurChapterIndex;
            _tmpDurChapterIndex = _cursor.getInt(_cursorIndexOfDurChapterIndex);
            final int _tmpDurChapterPos;
            _tmpDurChapterPos = _cursor.getInt(_cursorIndexOfDurChapterPos);
            final long _tmpDurChapterTime;
            _tmpDurChapterTime = _cursor.getLong(_cursorIndexOfDurChapterTime);
            final String _tmpWordCount;
            if (_cursor.isNull(_cursorIndexOfWordCount)) {
              _tmpWordCount = null;
            } else {
              _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
            }
            final boolean _tmpCanUpdate;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCanUpdate);
            // Same integer-to-boolean rule as the one-shot read: non-zero means `true`.
            _tmpCanUpdate = _tmp != 0;
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final int _tmpOriginOrder;
            _tmpOriginOrder = _cursor.getInt(_cursorIndexOfOriginOrder);
            final String _tmpVariable;
            if (_cursor.isNull(_cursorIndexOfVariable)) {
              _tmpVariable = null;
            } else {
              _tmpVariable = _cursor.getString(_cursorIndexOfVariable);
            }
            final com.drabelix.crawler.data.entities.CrawlBook.ReadConfig _tmpReadConfig;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReadConfig)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfReadConfig);
            }
            // The converter receives null whenever the `readConfig` column holds NULL.
            _tmpReadConfig = __converters.stringToReadConfig(_tmp_1);
            final long _tmpSyncTime;
            _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
            final int _tmpFontSize;
            _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
            final Operate _tmpOperate;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfOperate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfOperate);
            }
            _tmpOperate = __operateConverters.stringToOperate(_tmp_2);
            // Uses the same constructor order as the other two read paths.
            _item = new CrawlBook(_tmpBookUrl,_tmpTocUrl,_tmpOrigin,_tmpOriginName,_tmpName,_tmpAuthor,_tmpKind,_tmpCustomTag,_tmpCoverUrl,_tmpCustomCoverUrl,_tmpIntro,_tmpCustomIntro,_tmpCharset,_tmpType,_tmpGroup,_tmpLatestChapterTitle,_tmpLatestChapterTime,_tmpLastCheckTime,_tmpLastCheckCount,_tmpTotalChapterNum,_tmpDurChapterTitle,_tmpDurChapterIndex,_tmpDurChapterPos,_tmpDurChapterTime,_tmpWordCount,_tmpCanUpdate,_tmpOrder,_tmpOriginOrder,_tmpVariable,_tmpReadConfig,_tmpSyncTime,_tmpFontSize,_tmpOperate);
            _result.add(_item);
          }
          // Emitted to collectors. Later table changes produce new list objects rather than
          // changing this one.
          return _result;
        } finally {
          // Only the cursor is closed per run. The pooled statement must stay alive for the next
          // emission.
          _cursor.close();
        }
      }

      // The statement is given back to the pool only when this `Callable` is garbage-collected,
      // which ties the statement's lifetime to the `Flow`.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one book by exact `bookUrl` on the calling thread, and returns null when no row
  // matches or the argument is null.
  @Override
  public CrawlBook getCrawlBookByUrl(final String bookUrl) {
    // In SQLite, `==` is the same operator as `=`.
    final String _sql = "SELECT * FROM crawl_book WHERE `bookUrl`==?";
    // One placeholder, so the pooled query is acquired with one argument slot. Argument indices
    // start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null `bookUrl` binds NULL, and a comparison with NULL is never true, so the query returns
    // no rows and the method returns null.
    if (bookUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based index lookup as the other reads. It throws if the table lacks any of these
      // columns.
      final int _cursorIndexOfBookUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrl");
      final int _cursorIndexOfTocUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tocUrl");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfCustomTag = CursorUtil.getColumnIndexOrThrow(_cursor, "customTag");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfCustomCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customCoverUrl");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfCustomIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "customIntro");
      final int _cursorIndexOfCharset = CursorUtil.getColumnIndexOrThrow(_cursor, "charset");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfLatestChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTitle");
      final int _cursorIndexOfLatestChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterTime");
      final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckTime");
      final int _cursorIndexOfLastCheckCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckCount");
      final int _cursorIndexOfTotalChapterNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalChapterNum");
      final int _cursorIndexOfDurChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTitle");
      final int _cursorIndexOfDurChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterIndex");
      final int _cursorIndexOfDurChapterPos = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterPos");
      final int _cursorIndexOfDurChapterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "durChapterTime");
      final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
      final int _cursorIndexOfCanUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "canUpdate");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfOriginOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originOrder");
      final int _cursorIndexOfVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "variable");
      final int _cursorIndexOfReadConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "readConfig");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "font_size");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final CrawlBook _result;
      // Reads only the first row. If several rows had the same `bookUrl`, which one comes first is
      // up to SQLite, and the rest are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpBookUrl;
        if (_cursor.isNull(_cursorIndexOfBookUrl)) {
          _tmpBookUrl = null;
        } else {
          _tmpBookUrl = _cursor.getString(_cursorIndexOfBookUrl);
        }
        final String _tmpTocUrl;
        if (_cursor.isNull(_cursorIndexOfTocUrl)) {
          _tmpTocUrl = null;
        } else {
          _tmpTocUrl = _cursor.getString(_cursorIndexOfTocUrl);
        }
        final String _tmpOrigin;
        if (_cursor.isNull(_cursorIndexOfOrigin)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        }
        final String _tmpOriginName;
        if (_cursor.isNull(_cursorIndexOfOriginName)) {
          _tmpOriginName = null;
        } else {
          _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpKind;
        if (_cursor.isNull(_cursorIndexOfKind)) {
          _tmpKind = null;
        } else {
          _tmpKind = _cursor.getString(_cursorIndexOfKind);
        }
        final String _tmpCustomTag;
        if (_cursor.isNull(_cursorIndexOfCustomTag)) {
          _tmpCustomTag = null;
        } else {
          _tmpCustomTag = _cursor.getString(_cursorIndexOfCustomTag);
        }
        final String _tmpCoverUrl;
        if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null;
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        }
        final String _tmpCustomCoverUrl;
        if (_cursor.isNull(_cursorIndexOfCustomCoverUrl)) {
          _tmpCustomCoverUrl = null;
        } else {
          _tmpCustomCoverUrl = _cursor.getString(_cursorIndexOfCustomCoverUrl);
        }
        final String _tmpIntro;
        if (_cursor.isNull(_cursorIndexOfIntro)) {
          _tmpIntro = null;
        } else {
          _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        }
        final String _tmpCustomIntro;
        if (_cursor.isNull(_cursorIndexOfCustomIntro)) {
          _tmpCustomIntro = null;
        } else {
          _tmpCustomIntro = _cursor.getString(_cursorIndexOfCustomIntro);
        }
        final String _tmpCharset;
        if (_cursor.isNull(_cursorIndexOfCharset)) {
          _tmpCharset = null;
        } else {
          _tmpCharset = _cursor.getString(_cursorIndexOfCharset);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpGroup;
        _tmpGroup = _cursor.getLong(_cursorIndexOfGroup);
        final String _tmpLatestChapterTitle;
        if (_cursor.isNull(_cursorIndexOfLatestChapterTitle)) {
          _tmpLatestChapterTitle = null;
        } else {
          _tmpLatestChapterTitle = _cursor.getString(_cursorIndexOfLatestChapterTitle);
        }
        final long _tmpLatestChapterTime;
        _tmpLatestChapterTime = _cursor.getLong(_cursorIndexOfLatestChapterTime);
        final long _tmpLastCheckTime;
        _tmpLastCheckTime = _cursor.getLong(_cursorIndexOfLastCheckTime);
        final int _tmpLastCheckCount;
        _tmpLastCheckCount = _cursor.getInt(_cursorIndexOfLastCheckCount);
        final int _tmpTotalChapterNum;
        _tmpTotalChapterNum = _cursor.getInt(_cursorIndexOfTotalChapterNum);
        final String _tmpDurChapterTitle;
        if (_cursor.isNull(_cursorIndexOfDurChapterTitle)) {
          _tmpDurChapterTitle = null;
        } else {
          _tmpDurChapterTitle = _cursor.getString(_cursorIndexOfDurChapterTitle);
        }
        final int _tmpDurChapterIndex;
        _tmpDurChapterIndex = _cursor.getInt(_cursorIndexOfDurChapterIndex);
        final int _tmpDurChapterPos;
        _tmpDurChapterPos = _cursor.getInt(_cursorIndexOfDurChapterPos);
        final long _tmpDurChapterTime;
        _tmpDurChapterTime = _cursor.getLong(_cursorIndexOfDurChapterTime);
        final String _tmpWordCount;
        if (_cursor.isNull(_cursorIndexOfWordCount)) {
          _tmpWordCount = null;
        } else {
          _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
        }
        final boolean _tmpCanUpdate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanUpdate);
        // The stored integer becomes the boolean: 0 gives `false`, and any other value gives
        // `true`.
        _tmpCanUpdate = _tmp != 0;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final int _tmpOriginOrder;
        _tmpOriginOrder = _cursor.getInt(_cursorIndexOfOriginOrder);
        final String _tmpVariable;
        if (_cursor.isNull(_cursorIndexOfVariable)) {
          _tmpVariable = null;
        } else {
          _tmpVariable = _cursor.getString(_cursorIndexOfVariable);
        }
        final com.drabelix.crawler.data.entities.CrawlBook.ReadConfig _tmpReadConfig;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfReadConfig)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfReadConfig);
        }
        // Converts the `readConfig` text, or null, exactly as the list queries do.
        _tmpReadConfig = __converters.stringToReadConfig(_tmp_1);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        final int _tmpFontSize;
        _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
        final Operate _tmpOperate;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOperate);
        }
        // Converts the `operate` text, or null, exactly as the list queries do.
        _tmpOperate = __operateConverters.stringToOperate(_tmp_2);
        // Builds the single result with the same argument order as the list readers.
        _result = new CrawlBook(_tmpBookUrl,_tmpTocUrl,_tmpOrigin,_tmpOriginName,_tmpName,_tmpAuthor,_tmpKind,_tmpCustomTag,_tmpCoverUrl,_tmpCustomCoverUrl,_tmpIntro,_tmpCustomIntro,_tmpCharset,_tmpType,_tmpGroup,_tmpLatestChapterTitle,_tmpLatestChapterTime,_tmpLastCheckTime,_tmpLastCheckCount,_tmpTotalChapterNum,_tmpDurChapterTitle,_tmpDurChapterIndex,_tmpDurChapterPos,_tmpDurChapterTime,_tmpWordCount,_tmpCanUpdate,_tmpOrder,_tmpOriginOrder,_tmpVariable,_tmpReadConfig,_tmpSyncTime,_tmpFontSize,_tmpOperate);
      } else {
        // No matching row: `moveToFirst` returned false on an empty cursor, so the caller gets
        // null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether a book was found or not, and also when mapping throws. The cursor is closed
      // and the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports the converter classes whose instances must be supplied when the database is built. The
  // list is empty because both converters used here are created directly by the fields of this
  // class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
