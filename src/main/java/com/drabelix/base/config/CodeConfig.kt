/*
 * Holds the integer request and result codes used for login, file choosing and storage-permission
 * results.
 */
package com.drabelix.base.config

object CodeConfig {

    // 返回结果码
    const val RESULT_CODE_BAIDU_LOGIN = 10003
    //登陆结果
    const val RESULT_CODE_LOGIN_SUCCESS = 1
    //选择文件
    const val REQUEST_CODE_CHOOSER_FILE = 51
    //写入外部存储权限
    const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1000
}
