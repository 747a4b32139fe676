/*
 * Shows a form for a WebDAV address, username and password, prefilled from UserUsageConfig. The
 * test button reads the three fields and stops if any is blank; otherwise it runs a connection
 * test on the IO dispatcher and posts the result back to the main thread. Only a passing test
 * saves the values to UserUsageConfig, marks the connection as made and shows the tick. A failing
 * or incomplete attempt hides the tick and shows a message instead.
 */
package com.drabelix.reader.ui.menu.setting

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentSettingWebDavBinding
import com.drabelix.reader.sync.WebDavUtils
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Route(path = "/reader/setting/webdav")
class SettingWebDavFragment : Fragment() {
    /**
     * Set in onCreateView and read in onViewCreated; because it is lateinit, reading it before
     * onCreateView runs throws.
     */
    lateinit var binding: FragmentSettingWebDavBinding

    /**
     * Scoped to the host activity, so other fragments of that activity share this instance and see
     * the sync type switch.
     */
    internal val settingViewModel: SettingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingWebDavBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            syncWebdavNet.setText(UserUsageConfig.webDavCloud)
            syncWebdavUsername.setText(UserUsageConfig.webDavUsername)
            syncWebdavPassword.setText(UserUsageConfig.webDavPassword)
            btnSyncTest.setOnClickListener {
                // The fields are read at click time rather than at view creation, so any edits
                // made after the prefill are what gets tested.
                val webDavCloud = syncWebdavNet.text.toString()
                val webDavUsername = syncWebdavUsername.text.toString()
                val webDavPassword = syncWebdavPassword.text.toString()
                if (checkInputInfo(webDavCloud, webDavUsername, webDavPassword)) {
                    testSyncConfig(webDavCloud, webDavUsername, webDavPassword) {
                        if (it) {
                            // The values are written only on success, so a failed test leaves the
                            // previously saved settings untouched.
                            UserUsageConfig.webDavCloud = webDavCloud
                            UserUsageConfig.webDavUsername = webDavUsername
                            UserUsageConfig.webDavPassword = webDavPassword
                            UserUsageConfig.webDavConnected = true
                            syncTestSuccessTick.apply {
                                visibility = View.VISIBLE
                                // toggle() flips the state, so the isChecked guard stops a second
                                // success from unchecking the tick; making it unclickable keeps
                                // the user from unchecking it.
                                if (!isChecked) {
                                    toggle()
                                    isClickable = false
                                }
                            }
                            syncTestStateTitle.text =
                                AppUtils.getString(R.string.sync_test_success)
                            // A successful test switches the stored sync type to WEB_DAV, and the view
                            // model is given the stored value.
                            UserUsageConfig.syncType = SyncUtils.WEB_DAV
                            settingViewModel.switchCurrentSyncType(UserUsageConfig.syncType)
                        } else {
                            syncTestSuccessTick.visibility = View.GONE
                            syncTestStateTitle.text = AppUtils.getString(R.string.sync_test_fail)
                        }
                    }
                } else {
                    syncTestSuccessTick.visibility = View.GONE
                    syncTestStateTitle.text = AppUtils.getString(R.string.incomplete_info_note)
                }
            }
        }
    }

    /**
     * 若缺少必须配置，则检查出来，然后提示用户完善
     */
    private fun checkInputInfo(
        webDavCloud: String,
        webDavUsername: String,
        webDavPassword: String
    ): Boolean {
        // isBlank treats whitespace as missing, so a field holding only spaces fails the check.
        return if (webDavCloud.isBlank() || webDavUsername.isBlank() || webDavPassword.isBlank()) {
            false
        } else {
            true
        }
    }

    private fun testSyncConfig(
        webDavCloud: String,
        webDavUsername: String,
        webDavPassword: String,
        syncTestResult: (Boolean) -> Unit
    ) {
        // The test runs off the main thread in the fragment's lifecycleScope.
        lifecycleScope.launch(Dispatchers.IO) {
            WebDavUtils().syncTest(webDavCloud, webDavUsername, webDavPassword) {
                // The syncTest callback may run on the IO thread, and the result handler updates
                // views, so it is posted to the main thread.
                ThreadUtils.postMainThread {
                    syncTestResult.invoke(it)
                }
            }
        }
    }
}
