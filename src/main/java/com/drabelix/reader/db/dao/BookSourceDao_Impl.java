/*
 * Stores and loads book-source records in the SQLite table book_sources through Room. The
 * constructor builds two adapters once: one binds every BookSource property to a 31-placeholder
 * INSERT OR REPLACE, the other binds only bookSourceUrl to a DELETE. Three read methods map rows
 * back into BookSource objects by column name: a one-shot list, a Flow that re-runs whenever Room
 * reports a change to book_sources, and a lookup by URL. The six rule objects and the Operate
 * value live in text columns, so a record survives a write and read only as well as the two
 * converter fields turn each value into text and back. Each write runs in its own transaction on
 * the calling thread.
 */
package com.drabelix.reader.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabelix.base.sync.Operate;
import com.drabelix.crawler.data.entities.BookSource;
import com.drabelix.crawler.data.entities.rule.BookInfoRule;
import com.drabelix.crawler.data.entities.rule.ContentRule;
import com.drabelix.crawler.data.entities.rule.ExploreRule;
import com.drabelix.crawler.data.entities.rule.ReviewRule;
import com.drabelix.crawler.data.entities.rule.SearchRule;
import com.drabelix.crawler.data.entities.rule.TocRule;
import com.drabelix.reader.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements BookSourceDao against the single table book_sources. Every method works through the
 * RoomDatabase passed to the constructor, and the converter fields are shared by all reads and
 * writes.
 */
@SuppressWarnings("unchecked")
public final class BookSourceDao_Impl implements BookSourceDao {
  /**
   * Database that every statement, transaction and cursor runs on. It is also the source of the
   * table-change notifications that drive getBookSourceListFlow.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert statement for BookSource. It is built once in the constructor and is then
   * bound and executed once for each element passed to insertBookSourceList.
   */
  private final EntityInsertionAdapter<BookSource> __insertionAdapterOfBookSource;

  /**
   * Reusable delete statement whose only argument is bookSourceUrl. The name says deletion or
   * update, but the SQL it produces is a DELETE.
   */
  private final EntityDeletionOrUpdateAdapter<BookSource> __deletionAdapterOfBookSource;

  /**
   * Turns an Operate into text for column 31 and back again. The same instance serves the insert
   * binding and all three readers.
   */
  private final Converters.OperateConverters __operateConverters = new Converters.OperateConverters();

  /**
   * Turns the six rule objects (explore, search, book info, toc, content, review) into text and
   * back. Writes use the *ToString methods and reads use the stringTo* methods, so both sides must
   * agree on the text format.
   */
  private final BookSource.Converters __converters = new BookSource.Converters();

  /**
   * Wires both adapters to the given database; nothing is queried or written here. The adapters
   * are anonymous classes, so they can read __converters and __operateConverters, which are
   * initialised before this body runs.
   */
  public BookSourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter. Each call to insert binds one BookSource into this statement and executes
    // it.
    this.__insertionAdapterOfBookSource = new EntityInsertionAdapter<BookSource>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind, from bookSourceUrl = 1
        // to operate = 31. INSERT OR REPLACE means that when a new row would break a uniqueness or
        // primary-key constraint, SQLite removes the conflicting row and writes the new one
        // instead of failing. Adding or moving a column requires the same change to the indices in
        // bind.
        return "INSERT OR REPLACE INTO `book_sources` (`bookSourceUrl`,`bookSourceName`,`bookSourceGroup`,`bookSourceType`,`bookUrlPattern`,`customOrder`,`enabled`,`enabledExplore`,`jsLib`,`enabledCookieJar`,`concurrentRate`,`header`,`loginUrl`,`loginUi`,`loginCheckJs`,`coverDecodeJs`,`bookSourceComment`,`variableComment`,`lastUpdateTime`,`respondTime`,`weight`,`exploreUrl`,`exploreScreen`,`ruleExplore`,`searchUrl`,`ruleSearch`,`ruleBookInfo`,`ruleToc`,`ruleContent`,`ruleReview`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies each property of value into its numbered placeholder. A nullable String or
      // converter result goes through bindNull when null, so the column holds SQL NULL. Primitive
      // int, long and boolean properties are bound directly without a null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, BookSource value) {
        // Placeholder 1 is bookSourceUrl. The delete adapter and getBookSourceByUrl match rows on
        // this same column.
        if (value.getBookSourceUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookSourceUrl());
        }
        if (value.getBookSourceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookSourceName());
        }
        if (value.getBookSourceGroup() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookSourceGroup());
        }
        // bookSourceType is a primitive int and is widened to long, because SQLite integers are
        // bound as 64-bit values.
        stmt.bindLong(4, value.getBookSourceType());
        if (value.getBookUrlPattern() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBookUrlPattern());
        }
        // customOrder is a primitive and is bound directly, so it is never NULL in a row written
        // by this adapter.
        stmt.bindLong(6, value.getCustomOrder());
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers turn
        // any nonzero value back into true.
        final int _tmp;
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getEnabledExplore() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getJsLib() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJsLib());
        }
        // enabledCookieJar is a nullable Boolean, so it has three stored states: null becomes SQL
        // NULL, true becomes 1 and false becomes 0. The temporary Integer keeps null distinct from
        // false.
        final Integer _tmp_2;
        if (value.getEnabledCookieJar() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getEnabledCookieJar() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        // concurrentRate is kept as text exactly as given. It is not parsed or checked here.
        if (value.getConcurrentRate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getConcurrentRate());
        }
        if (value.getHeader() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHeader());
        }
        if (value.getLoginUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLoginUrl());
        }
        if (value.getLoginUi() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLoginUi());
        }
        if (value.getLoginCheckJs() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLoginCheckJs());
        }
        if (value.getCoverDecodeJs() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCoverDecodeJs());
        }
        if (value.getBookSourceComment() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBookSourceComment());
        }
        if (value.getVariableComment() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVariableComment());
        }
        // The placeholders at positions 19, 20 and 21 (lastUpdateTime, respondTime, weight) are
        // primitives and are bound directly; there is no null branch for them.
        stmt.bindLong(19, value.getLastUpdateTime());
        stmt.bindLong(20, value.getRespondTime());
        stmt.bindLong(21, value.getWeight());
        if (value.getExploreUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getExploreUrl());
        }
        if (value.getExploreScreen() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExploreScreen());
        }
        // Each rule object is serialized through __converters before binding. If the converter
        // returns null, for example for a missing rule, the column is written as NULL rather than
        // as text.
        final String _tmp_3 = __converters.exploreRuleToString(value.getRuleExplore());
        if (_tmp_3 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_3);
        }
        if (value.getSearchUrl() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSearchUrl());
        }
        // Search rule, serialized the same way into column 26.
        final String _tmp_4 = __converters.searchRuleToString(value.getRuleSearch());
        if (_tmp_4 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_4);
        }
        // Book-info rule, serialized into column 27.
        final String _tmp_5 = __converters.bookInfoRuleToString(value.getRuleBookInfo());
        if (_tmp_5 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_5);
        }
        // Table-of-contents rule, serialized into column 28.
        final String _tmp_6 = __converters.tocRuleToString(value.getRuleToc());
        if (_tmp_6 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_6);
        }
        // Content rule, serialized into column 29.
        final String _tmp_7 = __converters.contentRuleToString(value.getRuleContent());
        if (_tmp_7 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_7);
        }
        // Review rule, serialized into column 30.
        final String _tmp_8 = __converters.reviewRuleToString(value.getRuleReview());
        if (_tmp_8 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_8);
        }
        // Operate goes through __operateConverters into the last column, 31. A null result binds
        // NULL, just as the rule columns do.
        final String _tmp_9 = __operateConverters.operateToString(value.getOperate());
        if (_tmp_9 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_9);
        }
      }
    };
    // Deletion adapter. Only the key column takes part; every other field of the BookSource passed
    // in is ignored.
    this.__deletionAdapterOfBookSource = new EntityDeletionOrUpdateAdapter<BookSource>(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose bookSourceUrl equals the bound value. Two objects with the same
        // URL but different other fields therefore delete the same row.
        return "DELETE FROM `book_sources` WHERE `bookSourceUrl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookSource value) {
        // A null URL binds NULL. In SQL, a comparison with NULL is never true, so `bookSourceUrl =
        // NULL` matches no row and nothing is deleted.
        if (value.getBookSourceUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookSourceUrl());
        }
      }
    };
  }

  /**
   * Writes the whole list in one transaction: either every element is stored, or, if an exception
   * escapes, none of them are committed. An empty list opens and commits an empty transaction.
   */
  @Override
  public void insertBookSourceList(final List<BookSource> bookSource) {
    // Checks that this blocking call is not being made from inside a suspending (coroutine) Room
    // transaction before the blocking transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the insert statement once per element in list order. With INSERT OR
      // REPLACE, a later element that conflicts with an earlier one replaces it.
      __insertionAdapterOfBookSource.insert(bookSource);
      // Marks the transaction as successful. If this step is skipped, endTransaction rolls back
      // every insert made above.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, even on an exception. It commits when marked successful and
      // rolls back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching the source's bookSourceUrl inside its own transaction. The number of
   * rows that handle reports as deleted is discarded, so deleting a source that is not stored
   * completes silently.
   */
  @Override
  public void deleteBookSource(final BookSource bookSource) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds bookSourceUrl from the object and executes the DELETE.
      __deletionAdapterOfBookSource.handle(bookSource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of book_sources into a new list on the calling thread. The SQL has no ORDER
   * BY, so the list order is whatever SQLite returns and should not be relied on.
   */
  @Override
  public List<BookSource> getBookSourceList() {
    final String _sql = "SELECT * FROM book_sources";
    // Borrows a query holder with room for 0 arguments, because the SQL has no placeholders. It is
    // given back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query and opens a cursor over the rows. Everything after this point is inside try,
    // so the cursor is always closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up once by name before the loop, not once per row.
      // getColumnIndexOrThrow throws if a column is missing, so a table without one of these 31
      // columns fails here before any object is built.
      final int _cursorIndexOfBookSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceUrl");
      final int _cursorIndexOfBookSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceName");
      final int _cursorIndexOfBookSourceGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceGroup");
      final int _cursorIndexOfBookSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceType");
      final int _cursorIndexOfBookUrlPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrlPattern");
      final int _cursorIndexOfCustomOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customOrder");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfEnabledExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledExplore");
      final int _cursorIndexOfJsLib = CursorUtil.getColumnIndexOrThrow(_cursor, "jsLib");
      final int _cursorIndexOfEnabledCookieJar = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledCookieJar");
      final int _cursorIndexOfConcurrentRate = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentRate");
      final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
      final int _cursorIndexOfLoginUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUrl");
      final int _cursorIndexOfLoginUi = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUi");
      final int _cursorIndexOfLoginCheckJs = CursorUtil.getColumnIndexOrThrow(_cursor, "loginCheckJs");
      final int _cursorIndexOfCoverDecodeJs = CursorUtil.getColumnIndexOrThrow(_cursor, "coverDecodeJs");
      final int _cursorIndexOfBookSourceComment = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceComment");
      final int _cursorIndexOfVariableComment = CursorUtil.getColumnIndexOrThrow(_cursor, "variableComment");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfRespondTime = CursorUtil.getColumnIndexOrThrow(_cursor, "respondTime");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExploreUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreUrl");
      final int _cursorIndexOfExploreScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreScreen");
      final int _cursorIndexOfRuleExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleExplore");
      final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUrl");
      final int _cursorIndexOfRuleSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleSearch");
      final int _cursorIndexOfRuleBookInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleBookInfo");
      final int _cursorIndexOfRuleToc = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleToc");
      final int _cursorIndexOfRuleContent = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleContent");
      final int _cursorIndexOfRuleReview = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleReview");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      // The list is sized to the row count up front. A table with zero rows yields an empty list,
      // never null.
      final List<BookSource> _result = new ArrayList<BookSource>(_cursor.getCount());
      // Advances one row at a time. The row is fully copied into local values before moving on,
      // because the cursor then moves to the next row.
      while(_cursor.moveToNext()) {
        final BookSource _item;
        final String _tmpBookSourceUrl;
        // A String column is read as null when SQL NULL and as text otherwise. This mirrors the
        // bindNull and bindString split in the insert adapter.
        if (_cursor.isNull(_cursorIndexOfBookSourceUrl)) {
          _tmpBookSourceUrl = null;
        } else {
          _tmpBookSourceUrl = _cursor.getString(_cursorIndexOfBookSourceUrl);
        }
        final String _tmpBookSourceName;
        if (_cursor.isNull(_cursorIndexOfBookSourceName)) {
          _tmpBookSourceName = null;
        } else {
          _tmpBookSourceName = _cursor.getString(_cursorIndexOfBookSourceName);
        }
        final String _tmpBookSourceGroup;
        if (_cursor.isNull(_cursorIndexOfBookSourceGroup)) {
          _tmpBookSourceGroup = null;
        } else {
          _tmpBookSourceGroup = _cursor.getString(_cursorIndexOfBookSourceGroup);
        }
        // bookSourceType is read as a primitive int with no null check.
        final int _tmpBookSourceType;
        _tmpBookSourceType = _cursor.getInt(_cursorIndexOfBookSourceType);
        final String _tmpBookUrlPattern;
        if (_cursor.isNull(_cursorIndexOfBookUrlPattern)) {
          _tmpBookUrlPattern = null;
        } else {
          _tmpBookUrlPattern = _cursor.getString(_cursorIndexOfBookUrlPattern);
        }
        final int _tmpCustomOrder;
        _tmpCustomOrder = _cursor.getInt(_cursorIndexOfCustomOrder);
        // enabled becomes true for any nonzero stored value, so 1 reads as true, 0 as false and 2
        // as true. Only 1 and 0 are ever written by this class.
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        final boolean _tmpEnabledExplore;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnabledExplore);
        _tmpEnabledExplore = _tmp_1 != 0;
        final String _tmpJsLib;
        if (_cursor.isNull(_cursorIndexOfJsLib)) {
          _tmpJsLib = null;
        } else {
          _tmpJsLib = _cursor.getString(_cursorIndexOfJsLib);
        }
        // Restores the three states of enabledCookieJar: NULL becomes null, 0 becomes false and
        // any other integer becomes true. The isNull check must come first, because reading the
        // column only as an int cannot tell NULL apart from a stored value.
        final Boolean _tmpEnabledCookieJar;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEnabledCookieJar)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfEnabledCookieJar);
        }
        if (_tmp_2 == null) {
          _tmpEnabledCookieJar = null;
        } else {
          _tmpEnabledCookieJar = _tmp_2 != 0;
        }
        final String _tmpConcurrentRate;
        if (_cursor.isNull(_cursorIndexOfConcurrentRate)) {
          _tmpConcurrentRate = null;
        } else {
          _tmpConcurrentRate = _cursor.getString(_cursorIndexOfConcurrentRate);
        }
        final String _tmpHeader;
        if (_cursor.isNull(_cursorIndexOfHeader)) {
          _tmpHeader = null;
        } else {
          _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
        }
        final String _tmpLoginUrl;
        if (_cursor.isNull(_cursorIndexOfLoginUrl)) {
          _tmpLoginUrl = null;
        } else {
          _tmpLoginUrl = _cursor.getString(_cursorIndexOfLoginUrl);
        }
        final String _tmpLoginUi;
        if (_cursor.isNull(_cursorIndexOfLoginUi)) {
          _tmpLoginUi = null;
        } else {
          _tmpLoginUi = _cursor.getString(_cursorIndexOfLoginUi);
        }
        final String _tmpLoginCheckJs;
        if (_cursor.isNull(_cursorIndexOfLoginCheckJs)) {
          _tmpLoginCheckJs = null;
        } else {
          _tmpLoginCheckJs = _cursor.getString(_cursorIndexOfLoginCheckJs);
        }
        final String _tmpCoverDecodeJs;
        if (_cursor.isNull(_cursorIndexOfCoverDecodeJs)) {
          _tmpCoverDecodeJs = null;
        } else {
          _tmpCoverDecodeJs = _cursor.getString(_cursorIndexOfCoverDecodeJs);
        }
        final String _tmpBookSourceComment;
        if (_cursor.isNull(_cursorIndexOfBookSourceComment)) {
          _tmpBookSourceComment = null;
        } else {
          _tmpBookSourceComment = _cursor.getString(_cursorIndexOfBookSourceComment);
        }
        final String _tmpVariableComment;
        if (_cursor.isNull(_cursorIndexOfVariableComment)) {
          _tmpVariableComment = null;
        } else {
          _tmpVariableComment = _cursor.getString(_cursorIndexOfVariableComment);
        }
        // The two long columns are read with getLong, so a 64-bit value written by bindLong comes
        // back without truncation.
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        final long _tmpRespondTime;
        _tmpRespondTime = _cursor.getLong(_cursorIndexOfRespondTime);
        // weight is read back as a 32-bit int, matching the int it was bound from.
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExploreUrl;
        if (_cursor.isNull(_cursorIndexOfExploreUrl)) {
          _tmpExploreUrl = null;
        } else {
          _tmpExploreUrl = _cursor.getString(_cursorIndexOfExploreUrl);
        }
        final String _tmpExploreScreen;
        if (_cursor.isNull(_cursorIndexOfExploreScreen)) {
          _tmpExploreScreen = null;
        } else {
          _tmpExploreScreen = _cursor.getString(_cursorIndexOfExploreScreen);
        }
        // The stored text, or null when the column is NULL, is handed to the converter. Whatever
        // the converter returns for null becomes the rule on the object.
        final ExploreRule _tmpRuleExplore;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRuleExplore)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfRuleExplore);
        }
        _tmpRuleExplore = __converters.stringToExploreRule(_tmp_3);
        final String _tmpSearchUrl;
        if (_cursor.isNull(_cursorIndexOfSearchUrl)) {
          _tmpSearchUrl = null;
        } else {
          _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
        }
        // Search rule column, read and decoded the same way as the explore rule.
        final SearchRule _tmpRuleSearch;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRuleSearch)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRuleSearch);
        }
        _tmpRuleSearch = __converters.stringToSearchRule(_tmp_4);
        // Book-info rule column, decoded from its text.
        final BookInfoRule _tmpRuleBookInfo;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfRuleBookInfo)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfRuleBookInfo);
        }
        _tmpRuleBookInfo = __converters.stringToBookInfoRule(_tmp_5);
        // Toc rule column, decoded from its text.
        final TocRule _tmpRuleToc;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfRuleToc)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfRuleToc);
        }
        _tmpRuleToc = __converters.stringToTocRule(_tmp_6);
        // Content rule column, decoded from its text.
        final ContentRule _tmpRuleContent;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfRuleContent)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfRuleContent);
        }
        _tmpRuleContent = __converters.stringToContentRule(_tmp_7);
        // Review rule column, decoded from its text.
        final ReviewRule _tmpRuleReview;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfRuleReview)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfRuleReview);
        }
        _tmpRuleReview = __converters.stringToReviewRule(_tmp_8);
        // Operate column, decoded through __operateConverters.
        final Operate _tmpOperate;
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp_9);
        // Arguments are passed by position to the BookSource constructor in the same order as the
        // table columns, 31 in all. Swapping two values of the same type, such as two Strings,
        // would still compile but would quietly put data in the wrong fields.
        _item = new BookSource(_tmpBookSourceUrl,_tmpBookSourceName,_tmpBookSourceGroup,_tmpBookSourceType,_tmpBookUrlPattern,_tmpCustomOrder,_tmpEnabled,_tmpEnabledExplore,_tmpJsLib,_tmpEnabledCookieJar,_tmpConcurrentRate,_tmpHeader,_tmpLoginUrl,_tmpLoginUi,_tmpLoginCheckJs,_tmpCoverDecodeJs,_tmpBookSourceComment,_tmpVariableComment,_tmpLastUpdateTime,_tmpRespondTime,_tmpWeight,_tmpExploreUrl,_tmpExploreScreen,_tmpRuleExplore,_tmpSearchUrl,_tmpRuleSearch,_tmpRuleBookInfo,_tmpRuleToc,_tmpRuleContent,_tmpRuleReview,_tmpOperate);
        _result.add(_item);
      }
      // Returns the filled list. Closing the cursor in finally does not affect it, because every
      // value was already copied out.
      return _result;
    } finally {
      // The cursor is closed first and then the query holder is released. Both steps run even if
      // mapping a row throws, for example inside a converter.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a Flow that queries book_sources when collected and queries again each time Room
   * reports the table has changed. Each emission is a full new list built the same way as in
   * getBookSourceList.
   */
  @Override
  public Flow<List<BookSource>> getBookSourceListFlow() {
    final String _sql = "SELECT * FROM book_sources";
    // Acquired once when the Flow is created, not per emission. The same holder is reused by every
    // run of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query is not wrapped in a transaction. The table array limits
    // re-runs to changes in book_sources; changes to any other table trigger no new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"book_sources"}, new Callable<List<BookSource>>() {
      @Override
      public List<BookSource> call() throws Exception {
        // Opens a new cursor on the shared statement for this run only.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The column indices are resolved again on each run because each run has its own cursor;
          // a missing column throws from here into the Flow.
          final int _cursorIndexOfBookSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceUrl");
          final int _cursorIndexOfBookSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceName");
          final int _cursorIndexOfBookSourceGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceGroup");
          final int _cursorIndexOfBookSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceType");
          final int _cursorIndexOfBookUrlPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrlPattern");
          final int _cursorIndexOfCustomOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customOrder");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfEnabledExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledExplore");
          final int _cursorIndexOfJsLib = CursorUtil.getColumnIndexOrThrow(_cursor, "jsLib");
          final int _cursorIndexOfEnabledCookieJar = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledCookieJar");
          final int _cursorIndexOfConcurrentRate = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentRate");
          final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
          final int _cursorIndexOfLoginUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUrl");
          final int _cursorIndexOfLoginUi = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUi");
          final int _cursorIndexOfLoginCheckJs = CursorUtil.getColumnIndexOrThrow(_cursor, "loginCheckJs");
          final int _cursorIndexOfCoverDecodeJs = CursorUtil.getColumnIndexOrThrow(_cursor, "coverDecodeJs");
          final int _cursorIndexOfBookSourceComment = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceComment");
          final int _cursorIndexOfVariableComment = CursorUtil.getColumnIndexOrThrow(_cursor, "variableComment");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfRespondTime = CursorUtil.getColumnIndexOrThrow(_cursor, "respondTime");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfExploreUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreUrl");
          final int _cursorIndexOfExploreScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreScreen");
          final int _cursorIndexOfRuleExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleExplore");
          final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUrl");
          final int _cursorIndexOfRuleSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleSearch");
          final int _cursorIndexOfRuleBookInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleBookInfo");
          final int _cursorIndexOfRuleToc = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleToc");
          final int _cursorIndexOfRuleContent = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleContent");
          final int _cursorIndexOfRuleReview = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleReview");
          final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
          // Pre-sized to this run's row count. An empty table emits an empty list.
          final List<BookSource> _result = new ArrayList<BookSource>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookSource _item;
            final String _tmpBookSourceUrl;
            if (_cursor.isNull(_cursorIndexOfBookSourceUrl)) {
              _tmpBookSourceUrl = null;
            } else {
              _tmpBookSourceUrl = _cursor.getString(_cursorIndexOfBookSourceUrl);
            }
            final String _tmpBookSourceName;
            if (_cursor.isNull(_cursorIndexOfBookSourceName)) {
              _tmpBookSourceName = null;
            } else {
              _tmpBookSourceName = _cursor.getString(_cursorIndexOfBookSourceName);
            }
            final String _tmpBookSourceGroup;
            if (_cursor.isNull(_cursorIndexOfBookSourceGroup)) {
              _tmpBookSourceGroup = null;
            } else {
              _tmpBookSourceGroup = _cursor.getString(_cursorIndexOfBookSourceGroup);
            }
            final int _tmpBookSourceType;
            _tmpBookSourceType = _cursor.getInt(_cursorIndexOfBookSourceType);
            final String _tmpBookUrlPattern;
            if (_cursor.isNull(_cursorIndexOfBookUrlPattern)) {
              _tmpBookUrlPattern = null;
            } else {
              _tmpBookUrlPattern = _cursor.getString(_cursorIndexOfBookUrlPattern);
            }
            final int _tmpCustomOrder;
            _tmpCustomOrder = _cursor.getInt(_cursorIndexOfCustomOrder);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            // Any nonzero enabled value becomes true, the same rule as the one-shot reader.
            _tmpEnabled = _tmp != 0;
            final boolean _tmpEnabledExplore;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnabledExplore);
            _tmpEnabledExplore = _tmp_1 != 0;
            final String _tmpJsLib;
            if (_cursor.isNull(_cursorIndexOfJsLib)) {
              _tmpJsLib = null;
            } else {
              _tmpJsLib = _cursor.getString(_cursorIndexOfJsLib);
            }
            final Boolean _tmpEnabledCookieJar;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEnabledCookieJar)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfEnabledCookieJar);
            }
            // NULL stays null, zero is false and anything else is true, matching the insert side's
            // three states.
            if (_tmp_2 == null) {
              _tmpEnabledCookieJar = null;
            } else {
              _tmpEnabledCookieJar = _tmp_2 != 0;
            }
            final String _tmpConcurrentRate;
            if (_cursor.isNull(_cursorIndexOfConcurrentRate)) {
              _tmpConcurrentRate = null;
            } else {
              _tmpConcurrentRate = _cursor.getString(_cursorIndexOfConcurrentRate);
            }
            final String _tmpHeader;
            if (_cursor.isNull(_cursorIndexOfHeader)) {
              _tmpHeader = null;
            } else {
              _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
            }
            final String _tmpLoginUrl;
            if (_cursor.isNull(_cursorIndexOfLoginUrl)) {
              _tmpLoginUrl = null;
            } else {
              _tmpLoginUrl = _cursor.getString(_cursorIndexOfLoginUrl);
            }
            final String _tmpLoginUi;
            if (_cursor.isNull(_cursorIndexOfLoginUi)) {
              _tmpLoginUi = null;
            } else {
              _tmpLoginUi = _cursor.getString(_cursorIndexOfLoginUi);
            }
            final String _tmpLoginCheckJs;
            if (_cursor.isNull(_cursorIndexOfLoginCheckJs)) {
              _tmpLoginCheckJs = null;
            } else {
              _tmpLoginCheckJs = _cursor.getString(_cursorIndexOfLoginCheckJs);
            }
            final String _tmpCoverDecodeJs;
            if (_cursor.isNull(_cursorIndexOfCoverDecodeJs)) {
              _tmpCoverDecodeJs = null;
            } else {
              _tmpCoverDecodeJs = _cursor.getString(_cursorIndexOfCoverDecodeJs);
            }
            final String _tmpBookSourceComment;
            if (_cursor.isNull(_cursorIndexOfBookSourceComment)) {
              _tmpBookSourceComment = null;
            } else {
              _tmpBookSourceComment = _cursor.getString(_cursorIndexOfBookSourceComment);
            }
            final String _tmpVariableComment;
            if (_cursor.isNull(_cursorIndexOfVariableComment)) {
              _tmpVariableComment = null;
            } else {
              _tmpVariableComment = _cursor.getString(_cursorIndexOfVariableComment);
            }
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            final long _tmpRespondTime;
            _tmpRespondTime = _cursor.getLong(_cursorIndexOfRespondTime);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            final String _tmpExploreUrl;
            if (_cursor.isNull(_cursorIndexOfExploreUrl)) {
              _tmpExploreUrl = null;
            } else {
              _tmpExploreUrl = _cursor.getString(_cursorIndexOfExploreUrl);
            }
            final String _tmpExploreScreen;
            if (_cursor.isNull(_cursorIndexOfExploreScreen)) {
              _tmpExploreScreen = null;
            } else {
              _tmpExploreScreen = _cursor.getString(_cursorIndexOfExploreScreen);
            }
            final ExploreRule _tmpRuleExplore;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRuleExplore)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRuleExplore);
            }
            // The rule columns decode through the same __converters instance that the writers use.
            _tmpRuleExplore = __converters.stringToExploreRule(_tmp_3);
            final String _tmpSearchUrl;
            if (_cursor.isNull(_cursorIndexOfSearchUrl)) {
              _tmpSearchUrl = null;
            } else {
              _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
            }
            final SearchRule _tmpRuleSearch;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfRuleSearch)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfRuleSearch);
            }
            _tmpRuleSearch = __converters.stringToSearchRule(_tmp_4);
            final BookInfoRule _tmpRuleBookInfo;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfRuleBookInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfRuleBookInfo);
            }
            _tmpRuleBookInfo = __converters.stringToBookInfoRule(_tmp_5);
            final TocRule _tmpRuleToc;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfRuleToc)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfRuleToc);
            }
            _tmpRuleToc = __converters.stringToTocRule(_tmp_6);
            final ContentRule _tmpRuleContent;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfRuleContent)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfRuleContent);
            }
            _tmpRuleContent = __converters.stringToContentRule(_tmp_7);
            final ReviewRule _tmpRuleReview;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRuleReview)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRuleReview);
            }
            _tmpRuleReview = __converters.stringToReviewRule(_tmp_8);
            final Operate _tmpOperate;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfOperate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfOperate);
            }
            _tmpOperate = __operateConverters.stringToOperate(_tmp_9);
            // The same positional 31-argument construction as getBookSourceList. The three copies
            // of this mapping must be changed together.
            _item = new BookSource(_tmpBookSourceUrl,_tmpBookSourceName,_tmpBookSourceGroup,_tmpBookSourceType,_tmpBookUrlPattern,_tmpCustomOrder,_tmpEnabled,_tmpEnabledExplore,_tmpJsLib,_tmpEnabledCookieJar,_tmpConcurrentRate,_tmpHeader,_tmpLoginUrl,_tmpLoginUi,_tmpLoginCheckJs,_tmpCoverDecodeJs,_tmpBookSourceComment,_tmpVariableComment,_tmpLastUpdateTime,_tmpRespondTime,_tmpWeight,_tmpExploreUrl,_tmpExploreScreen,_tmpRuleExplore,_tmpSearchUrl,_tmpRuleSearch,_tmpRuleBookInfo,_tmpRuleToc,_tmpRuleContent,_tmpRuleReview,_tmpOperate);
            _result.add(_item);
          }
          // Each run's list is independent of the previous emission's.
          return _result;
        } finally {
          // Only the cursor is closed per run. The statement must outlive it, because the next
          // invalidation runs call again with it.
          _cursor.close();
        }
      }

      // Releases the shared statement once the Callable is finalized. This is the only place the
      // Flow's statement is released.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one source by its URL and returns null when no row matches.
   */
  @Override
  public BookSource getBookSourceByUrl(final String bookSourceUrl) {
    // In SQLite `==` is the same equality test as `=`. The single placeholder takes the URL.
    final String _sql = "SELECT * FROM book_sources WHERE `bookSourceUrl`==?";
    // Room for exactly 1 bound argument, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null URL binds NULL. Since NULL equals nothing, not even NULL, the query then finds no row
    // and the method returns null.
    if (bookSourceUrl == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, bookSourceUrl);
    }
    // Same blocking-call check as the write methods, made before the cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name even though at most one row is read, so a missing column
      // still throws before any row is read.
      final int _cursorIndexOfBookSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceUrl");
      final int _cursorIndexOfBookSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceName");
      final int _cursorIndexOfBookSourceGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceGroup");
      final int _cursorIndexOfBookSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceType");
      final int _cursorIndexOfBookUrlPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "bookUrlPattern");
      final int _cursorIndexOfCustomOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customOrder");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfEnabledExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledExplore");
      final int _cursorIndexOfJsLib = CursorUtil.getColumnIndexOrThrow(_cursor, "jsLib");
      final int _cursorIndexOfEnabledCookieJar = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledCookieJar");
      final int _cursorIndexOfConcurrentRate = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentRate");
      final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
      final int _cursorIndexOfLoginUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUrl");
      final int _cursorIndexOfLoginUi = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUi");
      final int _cursorIndexOfLoginCheckJs = CursorUtil.getColumnIndexOrThrow(_cursor, "loginCheckJs");
      final int _cursorIndexOfCoverDecodeJs = CursorUtil.getColumnIndexOrThrow(_cursor, "coverDecodeJs");
      final int _cursorIndexOfBookSourceComment = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSourceComment");
      final int _cursorIndexOfVariableComment = CursorUtil.getColumnIndexOrThrow(_cursor, "variableComment");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfRespondTime = CursorUtil.getColumnIndexOrThrow(_cursor, "respondTime");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExploreUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreUrl");
      final int _cursorIndexOfExploreScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "exploreScreen");
      final int _cursorIndexOfRuleExplore = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleExplore");
      final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUrl");
      final int _cursorIndexOfRuleSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleSearch");
      final int _cursorIndexOfRuleBookInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleBookInfo");
      final int _cursorIndexOfRuleToc = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleToc");
      final int _cursorIndexOfRuleContent = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleContent");
      final int _cursorIndexOfRuleReview = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleReview");
      final int _cursorIndexOfOperate = CursorUtil.getColumnIndexOrThrow(_cursor, "operate");
      final BookSource _result;
      // Only the first row is read. If more than one row shares the URL, the rest are ignored;
      // with no rows this branch is skipped.
      if (_cursor.moveToFirst()) {
        final String _tmpBookSourceUrl;
        if (_cursor.isNull(_cursorIndexOfBookSourceUrl)) {
          _tmpBookSourceUrl = null;
        } else {
          _tmpBookSourceUrl = _cursor.getString(_cursorIndexOfBookSourceUrl);
        }
        final String _tmpBookSourceName;
        if (_cursor.isNull(_cursorIndexOfBookSourceName)) {
          _tmpBookSourceName = null;
        } else {
          _tmpBookSourceName = _cursor.getString(_cursorIndexOfBookSourceName);
        }
        final String _tmpBookSourceGroup;
        if (_cursor.isNull(_cursorIndexOfBookSourceGroup)) {
          _tmpBookSourceGroup = null;
        } else {
          _tmpBookSourceGroup = _cursor.getString(_cursorIndexOfBookSourceGroup);
        }
        final int _tmpBookSourceType;
        _tmpBookSourceType = _cursor.getInt(_cursorIndexOfBookSourceType);
        final String _tmpBookUrlPattern;
        if (_cursor.isNull(_cursorIndexOfBookUrlPattern)) {
          _tmpBookUrlPattern = null;
        } else {
          _tmpBookUrlPattern = _cursor.getString(_cursorIndexOfBookUrlPattern);
        }
        final int _tmpCustomOrder;
        _tmpCustomOrder = _cursor.getInt(_cursorIndexOfCustomOrder);
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        // Nonzero becomes true, the same rule as in the list readers.
        _tmpEnabled = _tmp != 0;
        final boolean _tmpEnabledExplore;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnabledExplore);
        _tmpEnabledExplore = _tmp_1 != 0;
        final String _tmpJsLib;
        if (_cursor.isNull(_cursorIndexOfJsLib)) {
          _tmpJsLib = null;
        } else {
          _tmpJsLib = _cursor.getString(_cursorIndexOfJsLib);
        }
        final Boolean _tmpEnabledCookieJar;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEnabledCookieJar)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfEnabledCookieJar);
        }
        // Null-preserving cookie-jar decode; null is a valid result here too.
        if (_tmp_2 == null) {
          _tmpEnabledCookieJar = null;
        } else {
          _tmpEnabledCookieJar = _tmp_2 != 0;
        }
        final String _tmpConcurrentRate;
        if (_cursor.isNull(_cursorIndexOfConcurrentRate)) {
          _tmpConcurrentRate = null;
        } else {
          _tmpConcurrentRate = _cursor.getString(_cursorIndexOfConcurrentRate);
        }
        final String _tmpHeader;
        if (_cursor.isNull(_cursorIndexOfHeader)) {
          _tmpHeader = null;
        } else {
          _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
        }
        final String _tmpLoginUrl;
        if (_cursor.isNull(_cursorIndexOfLoginUrl)) {
          _tmpLoginUrl = null;
        } else {
          _tmpLoginUrl = _cursor.getString(_cursorIndexOfLoginUrl);
        }
        final String _tmpLoginUi;
        if (_cursor.isNull(_cursorIndexOfLoginUi)) {
          _tmpLoginUi = null;
        } else {
          _tmpLoginUi = _cursor.getString(_cursorIndexOfLoginUi);
        }
        final String _tmpLoginCheckJs;
        if (_cursor.isNull(_cursorIndexOfLoginCheckJs)) {
          _tmpLoginCheckJs = null;
        } else {
          _tmpLoginCheckJs = _cursor.getString(_cursorIndexOfLoginCheckJs);
        }
        final String _tmpCoverDecodeJs;
        if (_cursor.isNull(_cursorIndexOfCoverDecodeJs)) {
          _tmpCoverDecodeJs = null;
        } else {
          _tmpCoverDecodeJs = _cursor.getString(_cursorIndexOfCoverDecodeJs);
        }
        final String _tmpBookSourceComment;
        if (_cursor.isNull(_cursorIndexOfBookSourceComment)) {
          _tmpBookSourceComment = null;
        } else {
          _tmpBookSourceComment = _cursor.getString(_cursorIndexOfBookSourceComment);
        }
        final String _tmpVariableComment;
        if (_cursor.isNull(_cursorIndexOfVariableComment)) {
          _tmpVariableComment = null;
        } else {
          _tmpVariableComment = _cursor.getString(_cursorIndexOfVariableComment);
        }
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        final long _tmpRespondTime;
        _tmpRespondTime = _cursor.getLong(_cursorIndexOfRespondTime);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExploreUrl;
        if (_cursor.isNull(_cursorIndexOfExploreUrl)) {
          _tmpExploreUrl = null;
        } else {
          _tmpExploreUrl = _cursor.getString(_cursorIndexOfExploreUrl);
        }
        final String _tmpExploreScreen;
        if (_cursor.isNull(_cursorIndexOfExploreScreen)) {
          _tmpExploreScreen = null;
        } else {
          _tmpExploreScreen = _cursor.getString(_cursorIndexOfExploreScreen);
        }
        final ExploreRule _tmpRuleExplore;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRuleExplore)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfRuleExplore);
        }
        // Rule text is decoded through the shared converters, as in the other readers.
        _tmpRuleExplore = __converters.stringToExploreRule(_tmp_3);
        final String _tmpSearchUrl;
        if (_cursor.isNull(_cursorIndexOfSearchUrl)) {
          _tmpSearchUrl = null;
        } else {
          _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
        }
        final SearchRule _tmpRuleSearch;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfRuleSearch)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfRuleSearch);
        }
        _tmpRuleSearch = __converters.stringToSearchRule(_tmp_4);
        final BookInfoRule _tmpRuleBookInfo;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfRuleBookInfo)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfRuleBookInfo);
        }
        _tmpRuleBookInfo = __converters.stringToBookInfoRule(_tmp_5);
        final TocRule _tmpRuleToc;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfRuleToc)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfRuleToc);
        }
        _tmpRuleToc = __converters.stringToTocRule(_tmp_6);
        final ContentRule _tmpRuleContent;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfRuleContent)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfRuleContent);
        }
        _tmpRuleContent = __converters.stringToContentRule(_tmp_7);
        final ReviewRule _tmpRuleReview;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfRuleReview)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfRuleReview);
        }
        _tmpRuleReview = __converters.stringToReviewRule(_tmp_8);
        final Operate _tmpOperate;
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfOperate)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfOperate);
        }
        _tmpOperate = __operateConverters.stringToOperate(_tmp_9);
        // A single object is built with the same positional argument order as the list readers.
        _result = new BookSource(_tmpBookSourceUrl,_tmpBookSourceName,_tmpBookSourceGroup,_tmpBookSourceType,_tmpBookUrlPattern,_tmpCustomOrder,_tmpEnabled,_tmpEnabledExplore,_tmpJsLib,_tmpEnabledCookieJar,_tmpConcurrentRate,_tmpHeader,_tmpLoginUrl,_tmpLoginUi,_tmpLoginCheckJs,_tmpCoverDecodeJs,_tmpBookSourceComment,_tmpVariableComment,_tmpLastUpdateTime,_tmpRespondTime,_tmpWeight,_tmpExploreUrl,_tmpExploreScreen,_tmpRuleExplore,_tmpSearchUrl,_tmpRuleSearch,_tmpRuleBookInfo,_tmpRuleToc,_tmpRuleContent,_tmpRuleReview,_tmpOperate);
      } else {
        // No matching row gives null, so callers must handle a missing source.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and hands the query holder back, on both the found and not-found paths
      // and on any exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, so no converter instance has to be supplied from outside. The two
   * converters this class uses are created in its own field initializers.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
