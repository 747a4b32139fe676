/*
 * Opens the account screens through ARouter. Each public method navigates to one of three routes
 * (phone, QQ, WeChat) and attaches an "option" int extra set to one of the two constants below,
 * which separates logging in from binding.
 */
package com.drabelix.reader.account

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter

class LoginHelper(val activity: Activity) {
    companion object {
        /**
         * Sent in the "option" extra by the three login methods; the three bind methods send
         * OPTION_BIND instead.
         */
        const val OPTION_LOGIN = 0

        const val OPTION_BIND = 1
    }

    fun loginByPhone() {
        ARouter.getInstance().build("/account/login")
            .withInt("option", OPTION_LOGIN)
            .navigation()
    }

    fun bindPhone() {
        ARouter.getInstance().build("/account/login")
            .withInt("option", OPTION_BIND)
            .navigation()
    }

    fun loginByQQ() {
        ARouter.getInstance().build("/account/qq")
            .withInt("option", OPTION_LOGIN)
            .navigation()
    }

    fun bindQQ() {
        ARouter.getInstance().build("/account/qq")
            .withInt("option", OPTION_BIND)
            .navigation()
    }

    fun loginByWechat() {
        ARouter.getInstance().build("/account/wechat")
            .withInt("option", OPTION_LOGIN)
            .navigation()
    }

    fun bindWechat() {
        ARouter.getInstance().build("/account/wechat")
            .withInt("option", OPTION_BIND)
            .navigation()
    }
}
