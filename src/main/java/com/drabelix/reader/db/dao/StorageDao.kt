/*
 * Room access to storage: insert or replace a single row, delete one matched by its primary key,
 * and list all stored rows.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Storage

@Dao
interface StorageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStorage(storage: Storage)

    @Delete
    fun deleteStorage(storage: Storage)

    @Query("SELECT * FROM storage")
    fun getStorageList(): List<Storage>

}
