/*
 * Creates the `dictionary` table, keyed on file_md5, when upgrading from version 12 to 13.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_12_13_Impl extends Migration {
  public BookDatabase_AutoMigration_12_13_Impl() {
    // Room runs this step only when the stored version is 12 and the target is 13 or later.
    super(12, 13);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`file_md5` TEXT NOT NULL, `dictionary_file_path` TEXT NOT NULL, `dictionary_name` TEXT NOT NULL, `sort` INTEGER NOT NULL, `use` INTEGER NOT NULL, `operate` TEXT NOT NULL, PRIMARY KEY(`file_md5`))");
  }
}
