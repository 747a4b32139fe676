package com.drabelix.reader.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class BookDatabase_AutoMigration_3_4_Impl extends Migration {
  public BookDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Same schema change as the manual MIGRATION_3_4, which Room runs in its place when both are
    // registered.
    MigrationsKt.getMIGRATION_3_4().migrate(db);
  }
}
