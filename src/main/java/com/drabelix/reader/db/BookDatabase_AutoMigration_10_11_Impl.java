/*
 * Moves the Room database from version 10 to 11 by creating an `online` table with one row per
 * book_md5.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_10_11_Impl extends Migration {
  public BookDatabase_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // IF NOT EXISTS leaves an existing table untouched instead of failing.
    db.execSQL("CREATE TABLE IF NOT EXISTS `online` (`book_md5` TEXT NOT NULL, `prefix` TEXT NOT NULL, `online_file_path` TEXT NOT NULL, `font_size` INTEGER NOT NULL, `type` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`book_md5`))");
  }
}
