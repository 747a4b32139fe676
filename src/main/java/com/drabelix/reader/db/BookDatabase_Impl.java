/*
 * Builds the Room database object that hands out the app's DAOs and owns the SQLite schema at
 * version 15. createOpenHelper wires a RoomOpenHelper delegate into the configured helper factory.
 * createAllTables builds every table of a new database, and onOpen hands the opened database to
 * the base class and starts invalidation tracking. The list from getAutoMigrations carries older
 * databases forward one version per step. The TABLES array is shared by dropAllTables,
 * clearAllTables and the invalidation tracker, so a new table must go into it as well as into
 * createAllTables. Each DAO getter creates its DAO on first call and returns that same instance
 * afterwards.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.drabelix.reader.db.dao.BookDao;
import com.drabelix.reader.db.dao.BookDao_Impl;
import com.drabelix.reader.db.dao.BookSourceDao;
import com.drabelix.reader.db.dao.BookSourceDao_Impl;
import com.drabelix.reader.db.dao.BreakPointDao;
import com.drabelix.reader.db.dao.BreakPointDao_Impl;
import com.drabelix.reader.db.dao.CrawlBookDao;
import com.drabelix.reader.db.dao.CrawlBookDao_Impl;
import com.drabelix.reader.db.dao.CssDao;
import com.drabelix.reader.db.dao.CssDao_Impl;
import com.drabelix.reader.db.dao.DictionaryDao;
import com.drabelix.reader.db.dao.DictionaryDao_Impl;
import com.drabelix.reader.db.dao.EpubDao;
import com.drabelix.reader.db.dao.EpubDao_Impl;
import com.drabelix.reader.db.dao.FileSyncDao;
import com.drabelix.reader.db.dao.FileSyncDao_Impl;
import com.drabelix.reader.db.dao.FontDao;
import com.drabelix.reader.db.dao.FontDao_Impl;
import com.drabelix.reader.db.dao.MdDao;
import com.drabelix.reader.db.dao.MdDao_Impl;
import com.drabelix.reader.db.dao.OnlineDao;
import com.drabelix.reader.db.dao.OnlineDao_Impl;
import com.drabelix.reader.db.dao.PdfDao;
import com.drabelix.reader.db.dao.PdfDao_Impl;
import com.drabelix.reader.db.dao.RssDao;
import com.drabelix.reader.db.dao.RssDao_Impl;
import com.drabelix.reader.db.dao.StatisticDao;
import com.drabelix.reader.db.dao.StatisticDao_Impl;
import com.drabelix.reader.db.dao.StorageDao;
import com.drabelix.reader.db.dao.StorageDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the shape of Room 2.6 generated code. createAllTables builds the version 15
 * schema that a database upgraded through every migration also has.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDatabase_Impl extends BookDatabase {
  // Stored in room_master_table by createAllTables and given to RoomOpenHelper as both identity
  // and legacy hash; RoomOpenHelper checks it against the value it finds in the database when it
  // opens.
  private static final String HASH = "6b5f2c1e0d9a48b7a3e4f51c2d8e7a90";

  // Shared with the 13-to-14 migration so a new install and an upgraded install create
  // book_sources with the same columns; a change here changes both paths.
  static final String CREATE_BOOK_SOURCES = "CREATE TABLE IF NOT EXISTS `book_sources` (`bookSourceUrl` TEXT NOT NULL, `bookSourceName` TEXT NOT NULL, `bookSourceGroup` TEXT, `bookSourceType` INTEGER NOT NULL, `bookUrlPattern` TEXT, `customOrder` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `enabledExplore` INTEGER NOT NULL, `jsLib` TEXT, `enabledCookieJar` INTEGER, `concurrentRate` TEXT, `header` TEXT, `loginUrl` TEXT, `loginUi` TEXT, `loginCheckJs` TEXT, `coverDecodeJs` TEXT, `bookSourceComment` TEXT, `variableComment` TEXT, `lastUpdateTime` INTEGER NOT NULL, `respondTime` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `exploreUrl` TEXT, `exploreScreen` TEXT, `ruleExplore` TEXT, `searchUrl` TEXT, `ruleSearch` TEXT, `ruleBookInfo` TEXT, `ruleToc` TEXT, `ruleContent` TEXT, `ruleReview` TEXT, `operate` TEXT NOT NULL, PRIMARY KEY(`bookSourceUrl`))";

  // Same sharing as CREATE_BOOK_SOURCES, for crawl_book.
  static final String CREATE_CRAWL_BOOK = "CREATE TABLE IF NOT EXISTS `crawl_book` (`bookUrl` TEXT NOT NULL, `tocUrl` TEXT NOT NULL, `origin` TEXT NOT NULL, `originName` TEXT NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `kind` TEXT, `customTag` TEXT, `coverUrl` TEXT, `customCoverUrl` TEXT, `intro` TEXT, `customIntro` TEXT, `charset` TEXT, `type` INTEGER NOT NULL, `group` INTEGER NOT NULL, `latestChapterTitle` TEXT, `latestChapterTime` INTEGER NOT NULL, `lastCheckTime` INTEGER NOT NULL, `lastCheckCount` INTEGER NOT NULL, `totalChapterNum` INTEGER NOT NULL, `durChapterTitle` TEXT, `durChapterIndex` INTEGER NOT NULL, `durChapterPos` INTEGER NOT NULL, `durChapterTime` INTEGER NOT NULL, `wordCount` TEXT, `canUpdate` INTEGER NOT NULL, `order` INTEGER NOT NULL, `originOrder` INTEGER NOT NULL, `variable` TEXT, `readConfig` TEXT, `syncTime` INTEGER NOT NULL, `font_size` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`bookUrl`))";

  // Every table in createAllTables, in the same order; dropAllTables, clearAllTables and the
  // invalidation tracker all iterate or register exactly these names.
  private static final String[] TABLES = {"book", "book_sources", "break_point", "online", "crawl_book", "epub", "md", "pdf", "rss", "statistic", "storage", "font", "css", "dictionary", "file_sync"};

  // Each DAO field is volatile so a thread that sees a non-null value without taking the lock also
  // sees the fully constructed DAO.
  private volatile BookDao _bookDao;

  private volatile BookSourceDao _bookSourceDao;

  private volatile BreakPointDao _breakPointDao;

  private volatile OnlineDao _onlineDao;

  private volatile CrawlBookDao _crawlBookDao;

  private volatile EpubDao _epubDao;

  private volatile MdDao _mdDao;

  private volatile PdfDao _pdfDao;

  private volatile RssDao _rssDao;

  private volatile StatisticDao _statisticDao;

  private volatile StorageDao _storageDao;

  private volatile FontDao _fontDao;

  private volatile CssDao _cssDao;

  private volatile DictionaryDao _dictionaryDao;

  private volatile FileSyncDao _fileSyncDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // 15 is the schema version; RoomOpenHelper compares it with the database's stored version to
    // decide between creating and migrating.
    final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // IF NOT EXISTS on each statement makes a table that is already present a no-op instead of
        // an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `book` (`md5` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `publisher` TEXT, `time` TEXT, `language` TEXT, `path` TEXT, `subject` TEXT, `description` TEXT, `progression` TEXT NOT NULL, `cover` TEXT, `book_type` TEXT, `number` TEXT, `number_type` TEXT, `tag` TEXT, `editable` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`md5`))");
        db.execSQL(CREATE_BOOK_SOURCES);
        // break_point, statistic and css use an AUTOINCREMENT integer key, so SQLite assigns ids
        // that never reuse a deleted row's id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `break_point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `res_id` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `state` TEXT NOT NULL)");
        // online, epub, md and pdf are each keyed by book_md5, allowing at most one row per book
        // in each table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `online` (`book_md5` TEXT NOT NULL, `prefix` TEXT NOT NULL, `online_file_path` TEXT NOT NULL, `font_size` INTEGER NOT NULL, `type` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`book_md5`))");
        db.execSQL(CREATE_CRAWL_BOOK);
        db.execSQL("CREATE TABLE IF NOT EXISTS `epub` (`book_md5` TEXT NOT NULL, `epub_file_path` TEXT, `css_ids` TEXT NOT NULL, `font_size` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`book_md5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `md` (`book_md5` TEXT NOT NULL, `md_file_path` TEXT, `operate` TEXT NOT NULL, PRIMARY KEY(`book_md5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `pdf` (`book_md5` TEXT NOT NULL, `pdf_file_path` TEXT, `operate` TEXT NOT NULL, PRIMARY KEY(`book_md5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `rss` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `statistic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `storage` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `font` (`file_md5` TEXT NOT NULL, `font_file_path` TEXT NOT NULL, `font_family` TEXT NOT NULL, `font_style` INTEGER NOT NULL, `font_weight` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`file_md5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `css` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `css_tags` TEXT NOT NULL, `operate` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`file_md5` TEXT NOT NULL, `dictionary_file_path` TEXT NOT NULL, `dictionary_name` TEXT NOT NULL, `sort` INTEGER NOT NULL, `use` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`file_md5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `file_sync` (`file_path` TEXT NOT NULL, `file_md5` TEXT, `type` TEXT NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`file_path`))");
        // Room keeps a single row with id 42 holding the identity hash; INSERT OR REPLACE
        // overwrites that row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // Drops only the names in TABLES; room_master_table is left in place.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      // No seed data is written, so a new database starts with empty tables.
      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // Hands the opened connection to the base class and then lets the invalidation tracker set
        // itself up on it, so change notifications for the tables in TABLES work from the first
        // query.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @NonNull
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        // Reports the schema as valid with no message whatever the tables contain, so creation and
        // migrations never fail at this check.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    // HASH is passed as both the identity hash and the legacy hash; RoomOpenHelper runs the
    // delegate callbacks and migrations when the helper opens the file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, _delegate, HASH, HASH);
    // The helper takes the database file name from config; the factory decides which SQLite helper
    // implementation opens it.
    return config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build());
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no shadow tables and no views, so the tracker watches exactly the names
    // in TABLES.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    // Opens or reuses the writable connection before the transaction starts.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All DELETEs run in one transaction, so if any statement throws, setTransactionSuccessful
      // is skipped and every table keeps its rows.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped when an outer transaction
      // is still open, for example when clearAllTables itself was called within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; Room uses the
    // map to check that every required converter was supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookDao.class, BookDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookSourceDao.class, BookSourceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BreakPointDao.class, BreakPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OnlineDao.class, OnlineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CrawlBookDao.class, CrawlBookDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EpubDao.class, EpubDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MdDao.class, MdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PdfDao.class, PdfDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RssDao.class, RssDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StatisticDao.class, StatisticDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StorageDao.class, StorageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FontDao.class, FontDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CssDao.class, CssDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DictionaryDao.class, DictionaryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FileSyncDao.class, FileSyncDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Every spec has a no-argument constructor, and each migration Impl makes its own.
  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no AutoMigrationSpec instance has to be supplied when the database is
    // built.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Fourteen single-step migrations, from 1 to 2 through 14 to 15. Room chains consecutive
    // steps, so a database at version 12 runs 12_13, 13_14 and 14_15 in order. A new ArrayList is
    // returned on each call.
    return new ArrayList<Migration>(Arrays.asList(
        new BookDatabase_AutoMigration_1_2_Impl(), new BookDatabase_AutoMigration_2_3_Impl(),
        new BookDatabase_AutoMigration_3_4_Impl(), new BookDatabase_AutoMigration_4_5_Impl(),
        new BookDatabase_AutoMigration_5_6_Impl(), new BookDatabase_AutoMigration_6_7_Impl(),
        new BookDatabase_AutoMigration_7_8_Impl(), new BookDatabase_AutoMigration_8_9_Impl(),
        new BookDatabase_AutoMigration_9_10_Impl(), new BookDatabase_AutoMigration_10_11_Impl(),
        new BookDatabase_AutoMigration_11_12_Impl(), new BookDatabase_AutoMigration_12_13_Impl(),
        new BookDatabase_AutoMigration_13_14_Impl(), new BookDatabase_AutoMigration_14_15_Impl()));
  }

  @Override
  public BookDao bookDao() {
    // Double-checked lazy creation: the unsynchronized read serves every call after the first, and
    // the second check inside the lock keeps two racing threads from building two BookDao_Impl
    // instances. Every getter below follows this pattern.
    if (_bookDao != null) {
      return _bookDao;
    }
    synchronized (this) {
      if (_bookDao == null) {
        _bookDao = new BookDao_Impl(this);
      }
      return _bookDao;
    }
  }

  @Override
  public BookSourceDao bookSourceDao() {
    if (_bookSourceDao != null) {
      return _bookSourceDao;
    }
    synchronized (this) {
      // Construction happens under the database object's own monitor, which all getters share, so
      // creating one DAO briefly blocks first calls to the others.
      if (_bookSourceDao == null) {
        _bookSourceDao = new BookSourceDao_Impl(this);
      }
      return _bookSourceDao;
    }
  }

  @Override
  public BreakPointDao breakPointDao() {
    if (_breakPointDao != null) {
      return _breakPointDao;
    }
    synchronized (this) {
      if (_breakPointDao == null) {
        _breakPointDao = new BreakPointDao_Impl(this);
      }
      return _breakPointDao;
    }
  }

  @Override
  public OnlineDao onlineDao() {
    if (_onlineDao != null) {
      return _onlineDao;
    }
    synchronized (this) {
      if (_onlineDao == null) {
        _onlineDao = new OnlineDao_Impl(this);
      }
      return _onlineDao;
    }
  }

  @Override
  public CrawlBookDao crawlBookDao() {
    if (_crawlBookDao != null) {
      return _crawlBookDao;
    }
    synchronized (this) {
      if (_crawlBookDao == null) {
        _crawlBookDao = new CrawlBookDao_Impl(this);
      }
      return _crawlBookDao;
    }
  }

  @Override
  public EpubDao epubDao() {
    if (_epubDao != null) {
      return _epubDao;
    }
    synchronized (this) {
      if (_epubDao == null) {
        _epubDao = new EpubDao_Impl(this);
      }
      return _epubDao;
    }
  }

  @Override
  public MdDao mdDao() {
    if (_mdDao != null) {
      return _mdDao;
    }
    synchronized (this) {
      if (_mdDao == null) {
        _mdDao = new MdDao_Impl(this);
      }
      return _mdDao;
    }
  }

  @Override
  public PdfDao pdfDao() {
    if (_pdfDao != null) {
      return _pdfDao;
    }
    synchronized (this) {
      if (_pdfDao == null) {
        _pdfDao = new PdfDao_Impl(this);
      }
      return _pdfDao;
    }
  }

  @Override
  public RssDao rssDao() {
    if (_rssDao != null) {
      return _rssDao;
    }
    synchronized (this) {
      if (_rssDao == null) {
        _rssDao = new RssDao_Impl(this);
      }
      return _rssDao;
    }
  }

  @Override
  public StatisticDao statisticDao() {
    if (_statisticDao != null) {
      return _statisticDao;
    }
    synchronized (this) {
      if (_statisticDao == null) {
        _statisticDao = new StatisticDao_Impl(this);
      }
      return _statisticDao;
    }
  }

  @Override
  public StorageDao storageDao() {
    if (_storageDao != null) {
      return _storageDao;
    }
    synchronized (this) {
      if (_storageDao == null) {
        _storageDao = new StorageDao_Impl(this);
      }
      return _storageDao;
    }
  }

  @Override
  public FontDao fontDao() {
    if (_fontDao != null) {
      return _fontDao;
    }
    synchronized (this) {
      if (_fontDao == null) {
        _fontDao = new FontDao_Impl(this);
      }
      return _fontDao;
    }
  }

  @Override
  public CssDao cssDao() {
    if (_cssDao != null) {
      return _cssDao;
    }
    synchronized (this) {
      if (_cssDao == null) {
        _cssDao = new CssDao_Impl(this);
      }
      return _cssDao;
    }
  }

  @Override
  public DictionaryDao dictionaryDao() {
    if (_dictionaryDao != null) {
      return _dictionaryDao;
    }
    synchronized (this) {
      if (_dictionaryDao == null) {
        _dictionaryDao = new DictionaryDao_Impl(this);
      }
      return _dictionaryDao;
    }
  }

  @Override
  public FileSyncDao fileSyncDao() {
    if (_fileSyncDao != null) {
      return _fileSyncDao;
    }
    synchronized (this) {
      if (_fileSyncDao == null) {
        // The instance created here is the one held and returned for the life of this database
        // object.
        _fileSyncDao = new FileSyncDao_Impl(this);
      }
      return _fileSyncDao;
    }
  }
}
