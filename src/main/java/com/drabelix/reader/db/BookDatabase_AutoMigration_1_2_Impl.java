package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_1_2_Impl extends Migration {
  public BookDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Same schema change as the manual MIGRATION_1_2, which Room runs in its place when both are
    // registered.
    MigrationsKt.getMIGRATION_1_2().migrate(db);
  }
}
