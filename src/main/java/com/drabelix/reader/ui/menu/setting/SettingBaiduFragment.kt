/*
 * Drives the Baidu sync login from a single button. If the user is logged in, a click logs out at
 * once. Otherwise, when the network is available, it starts BaiduLoginActivity through
 * loginBaiduLauncher, whose callback passes the returned authorization code to loginBaiduByCode.
 * That method exchanges the code for a token on the IO dispatcher, then on the main thread stores
 * it, makes Baidu the sync type in UserUsageConfig and the shared SettingViewModel, and refreshes
 * the button. setBtnText reads the login state fresh each time, so it must be called after every
 * change to that state.
 */
package com.drabelix.reader.ui.menu.setting

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.drabelix.base.config.CodeConfig
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaiduLoginActivity
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentSettingBaiduBinding
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.sync.syncBaidu.oauth.SyncBaiduOAuth
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/reader/setting/baidu")
class SettingBaiduFragment : Fragment() {
    /**
     * Assigned in onCreateView, so setBtnText and the click handlers work only while the view
     * exists.
     */
    lateinit var binding: FragmentSettingBaiduBinding
    /**
     * Scoped to the host activity, so a sync-type switch made here is seen by anything else
     * reading that activity's SettingViewModel.
     */
    val settingViewModel: SettingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingBaiduBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the label before the listener is attached, so the button reflects the stored login
        // state when the screen opens.
        setBtnText()
        binding.loginOrLogoutBtn.setOnClickListener {
            if (SyncBaiduOAuth.isBaiduLoggedIn()) {
                SyncBaiduOAuth.logoutBaidu()
                // Logout runs synchronously, so the label can be refreshed right away.
                setBtnText()
            } else {
                // With no network the login screen is never opened; only a short toast is shown.
                if (NetworkUtils.isNetworkAvailable()) {
                    val intent = Intent(activity, BaiduLoginActivity::class.java)
                    loginBaiduLauncher.launch(intent)
                } else {
                    context?.let {
                        Toast.makeText(
                            it,
                            R.string.net_loss,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Shows the logout label when logged in and the login label otherwise.
     */
    fun setBtnText() {
        if (SyncBaiduOAuth.isBaiduLoggedIn()) {
            binding.loginOrLogoutBtn.text = "${"退出登录"}"
        } else {
            binding.loginOrLogoutBtn.text = "${"登录网盘"}"
        }
    }

    private fun loginBaiduByCode(code: String) {
        // The token exchange is a network call, so it runs on IO; the handling switches to Main
        // because it updates views and shows toasts.
        lifecycleScope.launch(Dispatchers.IO) {
            val response = BaiduOauthManager().code2token(code)
            withContext(Dispatchers.Main) {
                // use closes the response once its body has been read as a string.
                response.use {
                    val string = response.body?.string()
                    if (response.isSuccessful) {
                        val syncInfo = Gson().fromJson(string, SyncBaiduInfo::class.java)
                        // The token is kept only if its granted scope includes "netdisk". For
                        // example, "basic netdisk" is stored, while "basic" only shows the
                        // permission toast and saves nothing.
                        if (syncInfo.scope.contains("netdisk")) {
                            syncInfo.oauthTime = System.currentTimeMillis()
                            SyncBaiduOAuth.setSyncBaiduInfo(syncInfo)
                            // The config is persisted before the view model is told to switch, so
                            // the view model receives the sync type just written.
                            UserUsageConfig.baiduConnected = true
                            UserUsageConfig.syncType = SyncUtils.BAI_DU
                            settingViewModel.switchCurrentSyncType(UserUsageConfig.syncType)
                            setBtnText()
                            // The fragment may be detached by the time the async call returns, so
                            // the toast is shown only if a context is still present.
                            context?.let { ctx ->
                                Toast.makeText(ctx, "授权成功", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            context?.let { ctx ->
                                Toast.makeText(ctx, "请授予读写权限", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        context?.let { ctx ->
                            Toast.makeText(ctx, "登录失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    // The login activity returns result code CodeConfig.RESULT_CODE_BAIDU_LOGIN with the authorization code in the extras
    private val loginBaiduLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // Only result code RESULT_CODE_BAIDU_LOGIN with non-null data is handled. Cancels, other codes and a
            // missing or non-String "code" extra are dropped without any message.
            if (CodeConfig.RESULT_CODE_BAIDU_LOGIN == result.resultCode && data != null) {
                data.extras?.get("code")
                    ?.let {
                        if (it is String) {
                            loginBaiduByCode(it)
                        }
                    }
            }
        }
}
