/*
 * Performs the version 9 to 10 upgrade with no schema SQL of its own, leaving all the work to the
 * AutoMigrationSpec9To10 post-migrate hook.
 */
package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_9_10_Impl extends Migration {
  private final AutoMigrationSpec callback;

  public BookDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
    this.callback = new AutoMigrationSpec9To10();
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    callback.onPostMigrate(db);
  }
}
