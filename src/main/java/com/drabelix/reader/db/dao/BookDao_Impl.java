/*
 * Maps Book objects to and from rows of the book table through Room, with one converter object per
 * non-plain field type turning lists, enums and the operate value into column strings and back.
 * Both write methods go through a single upsert adapter inside a transaction, so a throw part way
 * through a list leaves none of it written. Each read acquires a pooled query, runs it on the
 * calling thread and hands every row to one shared row converter that finds columns by name. The
 * cursor is closed and the query released in a finally block on every exit.
 */
package com.drabelix.reader.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabelix.reader.db.Converters;
import com.drabelix.reader.db.model.Book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl implements BookDao {
  // The database that every method here runs on. The insertion adapter is bound to it in the
  // constructor.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by the single-book and list inserts, so its statement
  // text and binding rules exist in one place.
  private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

  // The converters are fields, so bind and the row converter use the same instances. This is why
  // getRequiredConverters can return an empty list.
  private final Converters.StringListConverters stringListConverters = new Converters.StringListConverters();

  private final Converters.IntListConverters intListConverters = new Converters.IntListConverters();

  private final Converters.BookTypeConverters bookTypeConverters = new Converters.BookTypeConverters();

  private final Converters.NumberTypeConverters numberTypeConverters = new Converters.NumberTypeConverters();

  private final Converters.OperateConverters operateConverters = new Converters.OperateConverters();

  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery's text and calls bind once per book to fill the 17
    // placeholders before each execution.
    this.__insertionAdapterOfBook = new EntityInsertionAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        // Bind indexes 1 to 17 follow this column order, which is the order of Book's constructor.
        return "INSERT OR REPLACE INTO `book` (`md5`,`title`,`author`,`publisher`,`time`,`language`,`path`,`subject`,`description`,`progression`,`cover`,`book_type`,`number`,`number_type`,`tag`,`editable`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        __bindString(stmt, 1, value.getMD5());
        __bindString(stmt, 2, value.getTitle());
        // A null list or enum is stored as SQL NULL, not passed to its converter.
        __bindString(stmt, 3, value.getAuthor() == null ? null : stringListConverters.stringListToString(value.getAuthor()));
        __bindString(stmt, 4, value.getPublisher() == null ? null : stringListConverters.stringListToString(value.getPublisher()));
        __bindString(stmt, 5, value.getTime());
        __bindString(stmt, 6, value.getLanguage());
        __bindString(stmt, 7, value.getPath());
        __bindString(stmt, 8, value.getSubject() == null ? null : stringListConverters.stringListToString(value.getSubject()));
        __bindString(stmt, 9, value.getDescription() == null ? null : stringListConverters.stringListToString(value.getDescription()));
        // Unlike the list fields above, progression goes to its converter without a null check.
        // Whatever string comes back, null included, is bound through __bindString.
        __bindString(stmt, 10, intListConverters.intListToString(value.getProgression()));
        __bindString(stmt, 11, value.getCover());
        __bindString(stmt, 12, value.getBookType() == null ? null : bookTypeConverters.bookTypeToString(value.getBookType()));
        __bindString(stmt, 13, value.getNumber());
        __bindString(stmt, 14, value.getNumberType() == null ? null : numberTypeConverters.numberTypeToString(value.getNumberType()));
        __bindString(stmt, 15, value.getTag() == null ? null : stringListConverters.stringListToString(value.getTag()));
        // The boolean is stored as an integer: true binds 1 and false binds 0. On read, any
        // non-zero value counts as true.
        stmt.bindLong(16, value.getEditable() ? 1 : 0);
        __bindString(stmt, 17, operateConverters.operateToString(value.getOperate()));
      }
    };
  }

  // Every string column of the insert passes through here, so a null field becomes SQL NULL at
  // that index instead of being handed to bindString.
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertBook(final Book book) {
    // Room's guard against making this blocking call while a suspending transaction is open on the
    // same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the upsert once. A row that clashes on a key or unique constraint is
      // overwritten rather than causing an error.
      __insertionAdapterOfBook.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBookList(final List<Book> books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The statement runs once per book, all inside this one transaction. Either every book is
      // committed or, on a throw, endTransaction rolls all of them back.
      __insertionAdapterOfBook.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Book> getBookList() {
    final String _sql = "SELECT * FROM book";
    // The query object comes from a shared pool and takes zero arguments. It must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count. An empty table gives an empty list, not null.
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Book(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Book getBookByMD5(final String md5) {
    // Delegates to the shared helper. SQL keywords ignore case, so this query and the one in
    // queryBookByMD5 select the same rows.
    return __queryByMD5("SELECT * FROM book WHERE `md5`==?", md5);
  }

  @Override
  public Book queryBookByMD5(final String md5) {
    return __queryByMD5("SELECT * from book where `md5`==?", md5);
  }

  // A null md5 binds NULL. Because == against NULL is never true in SQL, a null argument always
  // returns null.
  private Book __queryByMD5(final String _sql, final String md5) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (md5 == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, md5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first matching row becomes the result. With no match, null is returned.
      return _cursor.moveToFirst() ? __entityCursorConverter_Book(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every call resolves each column by name through __getString, so the column order of SELECT *
  // does not matter. A column missing from the result throws here.
  private Book __entityCursorConverter_Book(final Cursor _cursor) {
    final String _tmpMD5 = __getString(_cursor, "md5");
    final String _tmpTitle = __getString(_cursor, "title");
    final String _tmpAuthor = __getString(_cursor, "author");
    final String _tmpPublisher = __getString(_cursor, "publisher");
    final String _tmpTime = __getString(_cursor, "time");
    final String _tmpLanguage = __getString(_cursor, "language");
    final String _tmpPath = __getString(_cursor, "path");
    final String _tmpSubject = __getString(_cursor, "subject");
    final String _tmpDescription = __getString(_cursor, "description");
    final String _tmpProgression = __getString(_cursor, "progression");
    final String _tmpCover = __getString(_cursor, "cover");
    final String _tmpBookType = __getString(_cursor, "book_type");
    final String _tmpNumber = __getString(_cursor, "number");
    final String _tmpNumberType = __getString(_cursor, "number_type");
    final String _tmpTag = __getString(_cursor, "tag");
    // editable is the only column read as an int rather than through __getString. It mirrors the
    // 1/0 binding in the insert.
    final boolean _tmpEditable = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "editable")) != 0;
    final String _tmpOperate = __getString(_cursor, "operate");
    // A NULL column gives null without reaching its converter.
    return new Book(_tmpMD5, _tmpTitle,
        _tmpAuthor == null ? null : stringListConverters.stringToStringList(_tmpAuthor),
        _tmpPublisher == null ? null : stringListConverters.stringToStringList(_tmpPublisher),
        _tmpTime, _tmpLanguage, _tmpPath,
        _tmpSubject == null ? null : stringListConverters.stringToStringList(_tmpSubject),
        _tmpDescription == null ? null : stringListConverters.stringToStringList(_tmpDescription),
        intListConverters.stringToIntList(_tmpProgression),
        _tmpCover,
        _tmpBookType == null ? null : bookTypeConverters.stringToBookType(_tmpBookType),
        _tmpNumber,
        _tmpNumberType == null ? null : numberTypeConverters.stringToNumberType(_tmpNumberType),
        _tmpTag == null ? null : stringListConverters.stringToStringList(_tmpTag),
        _tmpEditable,
        operateConverters.stringToOperate(_tmpOperate));
  }

  // This returns null for a NULL cell instead of relying on what getString would give. The row
  // converter's null checks depend on that.
  private static String __getString(final Cursor _cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // Room is told that this DAO needs no converter instances passed in, because the fields above
  // build their own.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
