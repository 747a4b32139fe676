/*
 * Sends one WeChat authorisation request through the shared api handle and calls finish in either
 * branch, so the activity does not stay open. Only registerToWx sets api, so it has to run before
 * this screen opens.
 */
package com.drabelix.reader.account

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.reader.component.activity.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat sign-in ("option" LoginHelper.OPTION_LOGIN or OPTION_BIND): asks the WeChat app for an
 * authorisation and closes; WeChat answers to wxapi.WXEntryActivity. Without WeChat installed it only
 * says so.
 */
@Route(path = "/account/wechat")
class LoginWechatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until registerToWx has run, api is null, so this test is false and the else branch runs.
        if (api?.isWXAppInstalled == true) {
            // The option extra (OPTION_LOGIN when it is absent) is sent as the request's state
            // text, so a value of 1 becomes "1".
            api?.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; state = intent.getIntExtra("option", LoginHelper.OPTION_LOGIN).toString() })
        } else {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APPID"

        const val WX_APP_SECRET = "YOUR_WECHAT_APPSECRET"

        var api: IWXAPI? = null
            private set

        fun registerToWx(context: Context) {
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        }
    }
}
