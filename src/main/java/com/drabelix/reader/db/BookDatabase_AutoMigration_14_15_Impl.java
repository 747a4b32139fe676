/*
 * Creates the `statistic` table when upgrading from version 14 to 15.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_14_15_Impl extends Migration {
  public BookDatabase_AutoMigration_14_15_Impl() {
    super(14, 15);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // AUTOINCREMENT makes SQLite assign ids that are never reused after rows are deleted.
    db.execSQL("CREATE TABLE IF NOT EXISTS `statistic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
  }
}
