/*
 * Runs after Room's automatic 8-to-9 schema change and fills the book table's editable column row
 * by row. A book gets 1 only when its stored type is the TXT enum, and 0 otherwise. Each row is
 * read through a cursor and rewritten by a parameterized UPDATE keyed by md5.
 */
package com.drabelix.reader.db

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

import com.drabelix.reader.db.model.Book

class AutoMigrationSpec8To9 : AutoMigrationSpec {

    private fun updateBookEditableByMd5(
        database: SupportSQLiteDatabase, md5: String, editable: Int
    ) {
        database.execSQL(
            "UPDATE book SET editable = ? WHERE md5 = ?", arrayOf<Any>(editable.toString(), md5)
        )
    }

    override fun onPostMigrate(database: SupportSQLiteDatabase) {
        //更新书籍表中editable数据 这里仅将编辑权限给TXT
        val cur = database.query("SELECT * FROM book")
        // use closes the cursor even if an UPDATE throws partway through the rows.
        cur.use {
            while (it.moveToNext()) {
                val md5 = it.getString(it.getColumnIndex("md5"))
                // book_type holds Gson's JSON form of the enum (see BookTypeConverters), so TXT is
                // stored with its quotes as "TXT". Comparing against the bare name would never
                // match.
                val editable =
                    if (it.getString(it.getColumnIndex("book_type")) == "\"${Book.BookType.TXT.name}\"") 1 else 0
                updateBookEditableByMd5(database, md5, editable)
            }
        }
    }

}
