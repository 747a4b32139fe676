/*
 * Room entity keyed by account, storing membership status, AI usage and AI quota.
 */
package com.drabelix.reader.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "preference")
data class Preference (
    @PrimaryKey
    val accountId: String,
    var memberStatus: Int, // 0：普通用户，1：VIP用户
    var aiUsage: Double, // 已消耗AI额度
    var aiQuota: Double, // 总共享有AI额度
){

    /**
     * Remaining AI quota, e.g. quota 10.0 with usage 3.5 gives 6.5; it goes negative once usage
     * exceeds quota.
     */
    fun getAiOverage(): Double {
        return aiQuota - aiUsage
    }

    companion object {
        const val MEMBER_STATUE_NORMAL = 0//普通用户
        const val MEMBER_STATUE_VIP = 1//vip用户
    }

}
