package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_5_6_Impl extends Migration {
  public BookDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Same schema change as the manual MIGRATION_5_6, which Room runs in its place when both are
    // registered.
    MigrationsKt.getMIGRATION_5_6().migrate(db);
  }
}
