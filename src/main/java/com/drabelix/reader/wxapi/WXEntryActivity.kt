package com.drabelix.reader.wxapi

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.account.LoginHelper
import com.drabelix.reader.account.LoginViewModel
import com.drabelix.reader.account.LoginWechatActivity
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.model.Account
import com.drabelix.reader.http.OkHttpUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject
import timber.log.Timber

/**
 * The answer screen the WeChat SDK expects: the WeChat app starts it with its reply to
 * LoginWechatActivity's SendAuth.Req. The reply's code is exchanged at Preferences.wechatApiHost for
 * an openid and access token, which log in or bind (the option sent as the request's state); the
 * returned account is stored as the phone login does. A refused or cancelled authorisation only says so.
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val loginViewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LoginWechatActivity.api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) = finish()

    override fun onResp(resp: BaseResp?) {
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            onAccount(OptionError(message = if (resp?.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "已取消微信授权" else "微信授权失败"))
            return
        }
        lifecycleScope.launch {
            val token = withContext(Dispatchers.IO) { accessToken(resp.code) }
            val openId = token?.optString("openid").orEmpty()
            when {
                openId.isEmpty() -> onAccount(OptionError(message = "微信授权失败" + (token?.optString("errmsg")?.let { ": $it" } ?: "")))
                resp.state == LoginHelper.OPTION_BIND.toString() -> UserUsageConfig.account?.id?.let {
                    loginViewModel.bindWechat(it, openId) { result -> onAccount(result) }
                } ?: finish()
                else -> loginViewModel.logByWechat(openId, token!!.getString("access_token")) { result -> onAccount(result) }
            }
        }
    }

    /** WeChat's exchange of an authorisation code for the openid and access token (null if unreachable). */
    private fun accessToken(code: String): JSONObject? = try {
        val url = (Preferences.wechatApiHost + "/sns/oauth2/access_token").toHttpUrl().newBuilder()
            .addQueryParameter("appid", LoginWechatActivity.WX_APP_ID)
            .addQueryParameter("secret", LoginWechatActivity.WX_APP_SECRET)
            .addQueryParameter("code", code)
            .addQueryParameter("grant_type", "authorization_code")
            .build()
        OkHttpUtils.client.newCall(Request.Builder().url(url).build()).execute().use { JSONObject(it.body!!.string()) }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    private fun onAccount(result: OptionResult<Account>) {
        when (result) {
            is OptionSuccess -> UserUsageConfig.account = result.data
            is OptionError -> Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
