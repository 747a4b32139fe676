/*
 * Room access to file_sync, keyed by file_path since MIGRATION_5_6: insert or replace one row or a
 * list, read all, or look one up by path.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.FileSync

@Dao
interface FileSyncDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFileSync(fileSync: FileSync)

    /**
     * Returns null when no row has that file_path.
     */
    @Query("SELECT * FROM file_sync WHERE file_path = :filePath")
    fun getFileSyncByPath(filePath: String): FileSync?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFileSyncList(list: List<FileSync>)

    @Query("SELECT * FROM file_sync")
    fun getFileSyncList(): List<FileSync>

}
