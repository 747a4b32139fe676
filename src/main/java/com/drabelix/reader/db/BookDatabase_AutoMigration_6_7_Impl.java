package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_6_7_Impl extends Migration {
  public BookDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Same schema change as the manual MIGRATION_6_7, which Room runs in its place when both are
    // registered.
    MigrationsKt.getMIGRATION_6_7().migrate(db);
  }
}
