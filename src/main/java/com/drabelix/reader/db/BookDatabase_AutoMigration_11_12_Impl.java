/*
 * Moves the Room database from version 11 to 12 by creating a `font` table keyed on file_md5.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_11_12_Impl extends Migration {
  public BookDatabase_AutoMigration_11_12_Impl() {
    super(11, 12);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Every column is NOT NULL with no DEFAULT, so each insert must supply all six values.
    db.execSQL("CREATE TABLE IF NOT EXISTS `font` (`file_md5` TEXT NOT NULL, `font_file_path` TEXT NOT NULL, `font_family` TEXT NOT NULL, `font_style` INTEGER NOT NULL, `font_weight` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`file_md5`))");
  }
}
