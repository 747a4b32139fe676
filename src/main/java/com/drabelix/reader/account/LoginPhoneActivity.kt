/*
 * Drives the phone screen. onCreate reads the option extra once, sets the title for binding and
 * wires every button. Getting a code calls the view model and locks the button for a minute.
 * Submitting checks the fields, then calls loginByPhone or bindPhone, whose callback lands in
 * onAccount. The signed-in account in UserUsageConfig is shared state: onAccount writes it, and
 * onResume compares it with the id captured when the activity was built.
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
import com.drabelix.reader.component.dialog.WebDialog
import com.drabelix.reader.config.AppConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityLoginPhoneBinding
import com.drabelix.reader.db.model.Account

/**
 * Phone sign-in ("option" LoginHelper.OPTION_LOGIN) or binding a phone to the signed-in account
 * (OPTION_BIND): asks the server for a verification code, then logs in or binds with it and stores
 * the returned account.
 */
@Route(path = "/account/login")
class LoginPhoneActivity : BaseActivity() {
    lateinit var binding: ActivityLoginPhoneBinding

    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * Evaluated when the activity object is constructed, before onCreate, so it holds the id from
     * before any sign-in here; it is null when nobody was signed in.
     */
    private val accountAtStart = UserUsageConfig.account?.id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val option = intent.getIntExtra("option", LoginHelper.OPTION_LOGIN)
        if (option == LoginHelper.OPTION_BIND) {
            binding.title.text = "绑定手机号"
            binding.loginOther.visibility = android.view.View.GONE
        }
        binding.verifyTip.setOnClickListener {
            val phone = binding.phoneValue.text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            loginViewModel.getVerifyCode(phone)
            // The button is disabled as soon as the request is made, whatever the server answers,
            // and is enabled again after 60_000 ms, one minute.
            binding.verifyTip.isEnabled = false
            binding.verifyTip.text = "验证码已发送"
            binding.verifyTip.postDelayed({
                binding.verifyTip.isEnabled = true
                binding.verifyTip.text = "获取验证码"
            }, 60_000)
        }
        binding.loginPhone.setOnClickListener {
            val phone = binding.phoneValue.text.toString().trim()
            val code = binding.verifyValue.text.toString().trim()
            // Checks run in order and only the first failing one shows a toast; for example, an
            // empty phone hides a missing code.
            when {
                phone.isEmpty() -> Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                code.isEmpty() -> Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                !binding.protocolCheck.isChecked ->
                    Toast.makeText(this, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show()
                // With no signed-in account the let is skipped, so the tap does nothing.
                option == LoginHelper.OPTION_BIND -> UserUsageConfig.account?.id?.let {
                    loginViewModel.bindPhone(it, phone, code) { result -> onAccount(result) }
                }
                else -> loginViewModel.loginByPhone(phone, code) { result -> onAccount(result) }
            }
        }
        binding.loginQq.setOnClickListener { LoginHelper(this).loginByQQ() }
        binding.loginWechat.setOnClickListener { LoginHelper(this).loginByWechat() }
        binding.userPact.setOnClickListener {
            WebDialog(AppConfig.membershipAgreementUrl).show(supportFragmentManager, "userPact")
        }
        binding.privacyPolicy.setOnClickListener {
            WebDialog(AppConfig.privacyPolicyUrl).show(supportFragmentManager, "privacyPolicy")
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from QQ or WeChat sign-in with another account: there is nothing left to sign in.
        val id = UserUsageConfig.account?.id
        // In login mode with accountAtStart null, a sign-in that stores id 7 makes 7 != null true
        // and the screen closes; bind mode never closes here.
        if (intent.getIntExtra("option", LoginHelper.OPTION_LOGIN) == LoginHelper.OPTION_LOGIN && id != null && id != accountAtStart) finish()
    }

    /**
     * Success stores the account before finishing; an error only shows a toast and leaves the
     * fields in place for another try.
     */
    private fun onAccount(result: OptionResult<Account>) {
        when (result) {
            is OptionSuccess -> {
                UserUsageConfig.account = result.data
                finish()
            }
            is OptionError -> Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
        }
    }
}
