/*
 * Room schema migrations from version 1 through 8, each an object whose migrate runs raw SQL on
 * the open database. Room picks steps by their start and end versions, so a database at version 3
 * passes through 3→4, 4→5 and onward in order. The steps create the css, pdf and md tables and add
 * columns to epub and file_sync. They also rebuild file_sync, epub, pdf and md through a temporary
 * table whenever the primary key changes, because SQLite's ALTER TABLE cannot change a key.
 */
package com.drabelix.reader.db

import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : androidx.room.migration.Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `css`
                (`id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                `name` TEXT NOT NULL, 
                `css_tags` TEXT NOT NULL,
                `operate` TEXT NOT NULL)
            """
        )
        // Existing epub rows get the converter's string for a one-element list holding 0. It is
        // computed once and spliced into the SQL literal, since adding a NOT NULL column in SQLite
        // needs a default.
        database.execSQL(
            """
                 ALTER TABLE epub ADD css_ids TEXT NOT NULL DEFAULT '${
                Converters.LongListConverters().longListToString(
                    listOf(
                        0L
                    )
                )
            }'
            """
        )
    }
}
val MIGRATION_2_3 = object : androidx.room.migration.Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // pdf and md share one shape, with a nullable book_md5 and file path; MIGRATION_6_7 later
        // rebuilds both keyed by book_md5.
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `pdf`
                (`id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                `book_md5` TEXT, 
                `pdf_file_path` TEXT,
                `operate` TEXT NOT NULL)
            """
        )
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `md`
                (`id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                `book_md5` TEXT, 
                `md_file_path` TEXT,
                `operate` TEXT NOT NULL)
            """
        )
    }
}
val MIGRATION_3_4 = object : androidx.room.migration.Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // These columns are nullable and have no default, so existing file_sync rows read NULL.
        database.execSQL(
            "ALTER TABLE file_sync ADD aws_modified INTEGER"
        )
        database.execSQL(
            "ALTER TABLE file_sync ADD web_dav_modified INTEGER"
        )
    }
}
val MIGRATION_4_5 = object : androidx.room.migration.Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE file_sync ADD bai_du_modified INTEGER"
        )
    }
}
val MIGRATION_5_6 = object : androidx.room.migration.Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rebuilding file_sync keeps only four columns, which drops aws_modified, web_dav_modified
        // and bai_du_modified and makes file_path the primary key.
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `file_syncTemp`
                (`file_path` TEXT PRIMARY KEY NOT NULL, 
                `file_md5` TEXT, 
                `type` TEXT NOT NULL,
                `operate` TEXT NOT NULL)
            """
        )
        // The copy has to run before the drop. A duplicate or null file_path breaks the new key,
        // which makes this insert fail and stops the migration.
        database.execSQL(
            " INSERT INTO `file_syncTemp` (file_path,file_md5,type,operate) SELECT file_path,file_md5,type,operate FROM `file_sync` "
        )
        database.execSQL(
            " DROP TABLE `file_sync` "
        )
        // The rename runs last because the name file_sync is free only after the drop.
        database.execSQL(
            " ALTER TABLE `file_syncTemp` RENAME to `file_sync` "
        )
    }
}
val MIGRATION_6_7 = object : androidx.room.migration.Migration(6, 7) {
    // epub, pdf and md each go through the same create, copy, drop and rename order, which moves
    // the key to book_md5 and drops id. A null or repeated book_md5 makes that table's copy fail.
    override fun migrate(database: SupportSQLiteDatabase) {
        // epub
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `epubTemp`
                (`book_md5` TEXT PRIMARY KEY NOT NULL, 
                `epub_file_path` TEXT, 
                `css_ids` TEXT NOT NULL,
                `operate` TEXT NOT NULL)
            """
        )
        database.execSQL(
            " INSERT INTO `epubTemp` (book_md5,epub_file_path,css_ids,operate) SELECT book_md5,epub_file_path,css_ids,operate FROM `epub` "
        )
        database.execSQL(
            " DROP TABLE `epub` "
        )
        database.execSQL(
            " ALTER TABLE `epubTemp` RENAME to `epub` "
        )
        // pdf
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `pdfTemp`
                (`book_md5` TEXT PRIMARY KEY NOT NULL, 
                `pdf_file_path` TEXT, 
                `operate` TEXT NOT NULL)
            """
        )
        database.execSQL(
            " INSERT INTO `pdfTemp` (book_md5,pdf_file_path,operate) SELECT book_md5,pdf_file_path,operate FROM `pdf` "
        )
        database.execSQL(
            " DROP TABLE `pdf` "
        )
        database.execSQL(
            " ALTER TABLE `pdfTemp` RENAME to `pdf` "
        )
        // md
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `mdTemp`
                (`book_md5` TEXT PRIMARY KEY NOT NULL, 
                `md_file_path` TEXT, 
                `operate` TEXT NOT NULL)
            """
        )
        database.execSQL(
            " INSERT INTO `mdTemp` (book_md5,md_file_path,operate) SELECT book_md5,md_file_path,operate FROM `md` "
        )
        database.execSQL(
            " DROP TABLE `md` "
        )
        database.execSQL(
            " ALTER TABLE `mdTemp` RENAME to `md` "
        )
    }
}
val MIGRATION_7_8 = object : androidx.room.migration.Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column, so existing epub rows get font_size 20.
        database.execSQL(
            "ALTER TABLE epub ADD font_size INTEGER NOT NULL DEFAULT 20"
        )
    }
}
/**
 * Same suffix as the one written literally into the temporary table names above.
 */
const val TABLE_TEMP = "Temp"
