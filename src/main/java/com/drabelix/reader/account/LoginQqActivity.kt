/*
 * Shows no layout: onCreate starts the Tencent QQ login at once, and each listener callback ends
 * in onAccount. onAccount writes UserUsageConfig.account on success and finishes in every case, so
 * the activity lasts for one authorisation attempt.
 */
package com.drabelix.reader.account

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.model.Account
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ sign-in ("option" LoginHelper.OPTION_LOGIN) or binding QQ to the signed-in account
 * (OPTION_BIND): asks QQ for an authorisation, then logs in or binds with its openid and access
 * token, stores the returned account and closes. A refused or cancelled authorisation only says so.
 */
@Route(path = "/account/qq")
class LoginQqActivity : BaseActivity() {

    private val loginViewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val option = intent.getIntExtra("option", LoginHelper.OPTION_LOGIN)
        Tencent.createInstance(QQ_APP_ID, this).login(this, "get_user_info", object : IUiListener {
            override fun onComplete(response: Any?) {
                // The response is cast to JSONObject; a missing openid key makes getString throw
                // JSONException inside the callback.
                val openId = (response as JSONObject).getString("openid")
                if (option == LoginHelper.OPTION_BIND) {
                    // Binding sends only the openid for the signed-in account; with no signed-in
                    // account the activity finishes with no message.
                    UserUsageConfig.account?.id?.let { loginViewModel.bindQQ(it, openId) { result -> onAccount(result) } } ?: finish()
                } else {
                    loginViewModel.logByQQ(openId, response.getString("access_token")) { result -> onAccount(result) }
                }
            }

            // errorMessage may be null, so a fixed text is used instead and the flow still reaches
            // onAccount.
            override fun onError(error: UiError) = onAccount(OptionError(message = error.errorMessage ?: "QQ授权失败"))

            override fun onCancel() = onAccount(OptionError(message = "已取消QQ授权"))
        })
    }

    private fun onAccount(result: OptionResult<Account>) {
        when (result) {
            is OptionSuccess -> UserUsageConfig.account = result.data
            is OptionError -> Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
        }
        // Runs after both branches, so success and failure alike close the activity.
        finish()
    }

    companion object {
        /**
         * Passed to Tencent.createInstance as the app id.
         */
        const val QQ_APP_ID = "YOUR_QQ_APPID"
    }
}
