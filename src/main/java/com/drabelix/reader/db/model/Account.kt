/*
 * Room entity and Gson model for an account row. Each constructor property maps to a column and a
 * JSON key of the same name, and id is the unique primary key. createTime takes the current clock
 * when a constructor call leaves it out. getAvatarUrl turns the stored avatar into a full address.
 */
package com.drabelix.reader.db.model

import com.drabelix.reader.config.Preferences
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "account",
    indices = [Index(value = ["id"], unique = true)]
)
data class Account
    constructor(
        @PrimaryKey @NonNull
        @ColumnInfo(name = "id")
        @SerializedName("id")
        val id: String,
        @ColumnInfo(name = "password")
        @SerializedName("password")
        val password: String? = null,
        @ColumnInfo(name = "nickName")
        @SerializedName("nickName")
        var nickName: String? = null,
        @ColumnInfo(name = "avatar")
        @SerializedName("avatar")
        var avatar: String? = null,
        @ColumnInfo(name = "phoneNumber")
        @SerializedName("phoneNumber")
        var phoneNumber: String? = null,
        @ColumnInfo(name = "openIdQQ")
        @SerializedName("openIdQQ")
        var openIdQQ: String? = null,
        @ColumnInfo(name = "openIdWechat")
        @SerializedName("openIdWechat")
        var openIdWechat: String? = null,
        @ColumnInfo(name = "preference")
        @SerializedName("preference")
        var preference: Preference? = null,
        @ColumnInfo(name = "createTime")
        @SerializedName("createTime")
        var createTime: Long = System.currentTimeMillis(),
    ) {
    // Relative avatar paths are resolved against the storage host
    fun getAvatarUrl(): String? {
        // For example, avatar "img/a.png" becomes serverStorageUrl + "/img/a.png". Values starting
        // with http in any letter case are returned unchanged, and so is a null avatar, because
        // null == false is false.
        return if (avatar?.startsWith("http", true) == false)
            "${Preferences.serverStorageUrl}/$avatar"
        else avatar
    }
}
