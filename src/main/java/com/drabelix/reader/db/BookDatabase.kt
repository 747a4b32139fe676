/*
 * Declares the Room database for the listed entities at schema version 15 and hands out one lazily
 * built instance per process. Upgrades from 1 to 15 are declared as auto-migrations; the 8-to-9
 * and 9-to-10 steps also run specs that rewrite rows after the schema change. The builder
 * additionally registers manual migrations for versions 1 through 8. Complex column types are
 * stored as JSON through the nested classes of Converters. Callers reach tables through the
 * abstract DAO getters, which Room implements.
 */
package com.drabelix.reader.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.db.dao.BookDao
import com.drabelix.reader.db.dao.BookSourceDao
import com.drabelix.reader.db.dao.BreakPointDao
import com.drabelix.reader.db.dao.CrawlBookDao
import com.drabelix.reader.db.dao.CssDao
import com.drabelix.reader.db.dao.DictionaryDao
import com.drabelix.reader.db.dao.EpubDao
import com.drabelix.reader.db.dao.FileSyncDao
import com.drabelix.reader.db.dao.FontDao
import com.drabelix.reader.db.dao.MdDao
import com.drabelix.reader.db.dao.OnlineDao
import com.drabelix.reader.db.dao.PdfDao
import com.drabelix.reader.db.dao.RssDao
import com.drabelix.reader.db.dao.StatisticDao
import com.drabelix.reader.db.dao.StorageDao
import com.drabelix.reader.db.model.*
import com.drabelix.reader.util.AppUtils

/**
 * version must equal the last AutoMigration target. Raising it needs a matching AutoMigration
 * entry or a manual migration, and Room's auto-migrations depend on the exported schema of both
 * versions.
 */
@Database(
    entities = [Book::class, BookSource::class, BreakPoint::class, Online::class, CrawlBook::class,
        Epub::class, Md::class, Pdf::class, Rss::class, Statistic::class, Storage::class, Font::class, Css::class, Dictionary::class,
        FileSync::class], version = 15, autoMigrations = [
        AutoMigration(
            from = 1,
            to = 2
        ),
        AutoMigration(
            from = 2,
            to = 3
        ),
        AutoMigration(
            from = 3,
            to = 4
        ),
        AutoMigration(
            from = 4,
            to = 5
        ),
        AutoMigration(
            from = 5,
            to = 6
        ),
        AutoMigration(
            from = 6,
            to = 7
        ),
        AutoMigration(
            from = 7,
            to = 8
        ),
        AutoMigration(
            from = 8,
            to = 9,
            spec = AutoMigrationSpec8To9::class
        ),
        AutoMigration(
            from = 9,
            to = 10,
            spec = AutoMigrationSpec9To10::class
        ),
        AutoMigration(from = 10, to = 11),
        AutoMigration(from = 11, to = 12),
        AutoMigration(from = 12, to = 13),
        AutoMigration(from = 13, to = 14),
        AutoMigration(from = 14, to = 15),
    ]
)
/**
 * Every non-primitive column type used by the entities needs a converter listed here, or Room's
 * annotation processing fails at build time.
 */
@TypeConverters(Converters.IntListConverters::class, Converters.LongListConverters::class, Converters.EpubBookConverters::class, Converters.BookTypeConverters::class, Converters.NumberTypeConverters::class, Converters.OperateConverters::class, Converters.FileTypeConverters::class, Converters.CssTagsConverters::class, Converters.SyncBaiduInfoConverters::class, Converters.FontConverters::class, Converters.StringListConverters::class, Converters.AccountConverters::class)
abstract class BookDatabase : RoomDatabase() {

    companion object {
        /**
         * This is the name of the SQLite file on disk. Changing it makes Room open a separate,
         * empty database.
         */
        private const val DATABASE_NAME_BOOK = "book_db"

        @Volatile
        private var INSTANCE: BookDatabase? = null

        /**
         * Besides the auto-migrations above, this registers the Migration objects MIGRATION_1_2
         * through MIGRATION_7_8 on the builder before build().
         */
        private fun buildDatabase(): BookDatabase {
            return Room.databaseBuilder(
                AppUtils.appContext, BookDatabase::class.java, DATABASE_NAME_BOOK
            ).addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6).addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .build()
        }

        /**
         * Kotlin callers use either `database` or `getDatabase()`; the property's JVM getter is
         * renamed so both compile, and Java callers use getDatabase().
         */
        @JvmStatic
        fun getDatabase(): BookDatabase = database

        //双检锁/双重校验锁（DCL，即 double-checked locking）
        @get:JvmName("database")
        val database: BookDatabase
            get() {
                // This unlocked check is the fast path once the instance exists, so later calls
                // pay no synchronization cost.
                if (INSTANCE == null) {
                    synchronized(this) {
                        // The second check stops two threads that both passed the first check from
                        // building two databases on the same file.
                        if (INSTANCE == null) {
                            INSTANCE = buildDatabase()
                        }
                    }
                }
                // Only this getter assigns INSTANCE, and only with a non-null value, so the !!
                // holds once the block above has run.
                return INSTANCE!!
            }
    }

    // Room generates implementations of these abstract getters, and each one returns the DAO bound
    // to this database instance.
    abstract fun bookDao(): BookDao

    abstract fun bookSourceDao(): BookSourceDao

    abstract fun breakPointDao(): BreakPointDao

    abstract fun onlineDao(): OnlineDao

    abstract fun crawlBookDao(): CrawlBookDao

    abstract fun epubDao(): EpubDao

    abstract fun mdDao(): MdDao

    abstract fun pdfDao(): PdfDao

    abstract fun rssDao(): RssDao

    abstract fun statisticDao(): StatisticDao

    abstract fun storageDao(): StorageDao

    abstract fun fontDao(): FontDao

    abstract fun cssDao(): CssDao

    abstract fun dictionaryDao(): DictionaryDao

    abstract fun fileSyncDao(): FileSyncDao

}
