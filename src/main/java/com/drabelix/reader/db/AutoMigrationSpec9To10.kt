/*
 * Runs after Room's automatic 9-to-10 change and rewrites every book's progression JSON list into
 * a three-slot form. Each row's old list is parsed with IntListConverters. Its first item stays in
 * slot 0, its second moves to slot 2, and slot 1 and any missing item become 0. The result is
 * serialized and written back by md5.
 */
package com.drabelix.reader.db

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

class AutoMigrationSpec9To10: AutoMigrationSpec {

    private fun updateBookEditableByMd5(
        database: SupportSQLiteDatabase, converters: Converters.IntListConverters, md5: String, progression: MutableList<Int>
    ) {
        // Writes the list through the same converter Room uses for this column, so later reads
        // parse it as a normal List<Int>.
        database.execSQL(
            "UPDATE book SET progression = ? WHERE md5 = ?",
            arrayOf<Any>(converters.intListToString(progression), md5)
        )
    }

    override fun onPostMigrate(database: SupportSQLiteDatabase) {
        //更新书籍表中进度数据 旧进度转换为三项
        val progressionListConverters = Converters.IntListConverters()
        val cur = database.query("SELECT * FROM book")
        cur.use {
            while (it.moveToNext()) {
                val md5 = it.getString(it.getColumnIndex("md5"))
                val progression = progressionListConverters.stringToIntList(it.getString(it.getColumnIndex("progression")))
                // Worked cases: [57, 1200] becomes [57, 0, 1200], [57] becomes [57, 0, 0], and an
                // empty or null list becomes [0, 0, 0]. Items past the second are dropped.
                val defaultProgression = mutableListOf(0, 0, 0)
                progression?.let {
                    //旧的第一项保留在[0]，缺失时为0
                    defaultProgression[0] = if (it.indices.contains(0)) progression[0] else 0
                    //旧的第二项移到[2]，缺失时为0
                    defaultProgression[2] = if (it.indices.contains(1)) progression[1] else 0
                }
                updateBookEditableByMd5(database, progressionListConverters, md5, defaultProgression)
            }
        }
    }

}
