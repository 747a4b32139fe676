/*
 * Holds the Baidu account fields that Gson fills from the user-info JSON by their serialized
 * names; the companion constants are the three values userType is documented to take.
 */
package com.drabelix.reader.sync.syncBaidu.userinfo

import com.google.gson.annotations.SerializedName

class BaiduUserInfo {
    companion object{
        const val USER_TYPE_NORMAL = 0
        const val USER_TYPE_VIP = 1
        const val USER_TYPE_SVIP = 2
    }

    /**
     * 用户百度账户中的id
     */
    @SerializedName("uk")
    var id = 0L
        private set

    /**
     * 用户类型，0为普通用户，1为普通会员，2为超级会员
     */
    @SerializedName("vip_type")
    var userType = 0
        private set

    /**
     * 百度用户名
     */
    @SerializedName("baidu_name")
    val baiduName = ""

    /**
     * 网盘用户名
     */
    @SerializedName("netdisk_name")
    val netdistName = ""

}
