/*
 * Upgrades the database from version 13 to 14 by creating four tables. Each statement uses IF NOT
 * EXISTS, so a table already present is left alone, and the two shared strings keep those
 * definitions identical to createAllTables.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_13_14_Impl extends Migration {
  public BookDatabase_AutoMigration_13_14_Impl() {
    super(13, 14);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // The tables of the @Entity models (rss, storage) and of the crawler (book_sources, crawl_book).
    db.execSQL("CREATE TABLE IF NOT EXISTS `rss` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS `storage` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
    db.execSQL(BookDatabase_Impl.CREATE_BOOK_SOURCES);
    db.execSQL(BookDatabase_Impl.CREATE_CRAWL_BOOK);
  }
}
