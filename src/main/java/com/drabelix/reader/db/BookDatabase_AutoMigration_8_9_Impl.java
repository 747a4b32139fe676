/*
 * Adds an `editable` column to `book` for the version 8 to 9 upgrade, then runs the post-migrate
 * hook.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_8_9_Impl extends Migration {
  private final AutoMigrationSpec callback;

  public BookDatabase_AutoMigration_8_9_Impl() {
    super(8, 9);
    this.callback = new AutoMigrationSpec8To9();
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // A NOT NULL column can only be added with a default, which existing rows receive.
    db.execSQL("ALTER TABLE `book` ADD COLUMN `editable` INTEGER NOT NULL DEFAULT false");
    callback.onPostMigrate(db);
  }
}
