package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_7_8_Impl extends Migration {
  public BookDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Same schema change as the manual MIGRATION_7_8, which Room runs in its place when both are
    // registered.
    MigrationsKt.getMIGRATION_7_8().migrate(db);
  }
}
