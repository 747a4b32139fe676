/*
 * Lets the user enter an S3 endpoint, access key, secret key and bucket name, test them, and keep
 * them only if the test passes. The fields are filled from UserUsageConfig when the view is
 * created. The test button reads them back and rejects any blank value. It then runs
 * AwsUtils.syncTest on lifecycleScope's IO dispatcher and hands the Boolean result back through
 * ThreadUtils.postMainThread. On success the values are written to UserUsageConfig, and the sync
 * type is set to SyncUtils.AWS_S3 and pushed into the activity-scoped SettingViewModel.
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
import com.drabelix.reader.databinding.FragmentSettingS3Binding
import com.drabelix.reader.sync.AwsUtils
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Route(path = "/reader/setting/s3")
class SettingS3Fragment : Fragment() {
    /**
     * Assigned in onCreateView and then used in onViewCreated and in the test callback; being
     * lateinit, any read before onCreateView throws.
     */
    lateinit var binding: FragmentSettingS3Binding
    /**
     * activityViewModels returns the instance owned by the host activity, so observers of
     * currentSyncType in the same activity see the switch made here.
     */
    private val settingViewModel: SettingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingS3Binding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化 配置
        binding.syncS3Net.setText(UserUsageConfig.s3Endpoint)
        binding.syncS3AccessKey.setText(UserUsageConfig.s3AccessKey)
        binding.syncS3SecretKey.setText(UserUsageConfig.s3SecretKey)
        binding.syncS3BucketName.setText(UserUsageConfig.s3BucketName)

        // 初始化 单击事件
        // 检查连接是否成功
        binding.btnSyncTest.setOnClickListener {
            // The fields are read at click time, so edits made after the screen opened are what
            // get tested and saved.
            val s3Endpoint = binding.syncS3Net.text.toString()
            val s3AccessKey = binding.syncS3AccessKey.text.toString()
            val s3SecretKey = binding.syncS3SecretKey.text.toString()
            val s3BucketName = binding.syncS3BucketName.text.toString()

            // 检查输入信息是否完整有效
            if (checkInputInfo(s3Endpoint, s3AccessKey, s3SecretKey, s3BucketName)) {
                // Nothing is stored until the test answers, so failed input never overwrites the
                // saved config, and s3Connected is left as it was on failure.
                testSyncConfig(s3Endpoint, s3AccessKey, s3SecretKey, s3BucketName) { success ->
                    if (success) {
                        // 持久化配置
                        UserUsageConfig.s3Endpoint = s3Endpoint
                        UserUsageConfig.s3AccessKey = s3AccessKey
                        UserUsageConfig.s3SecretKey = s3SecretKey
                        UserUsageConfig.s3BucketName = s3BucketName
                        UserUsageConfig.s3Connected = true

                        // 配置验证
                        binding.syncTestSuccessTick.visibility = View.VISIBLE
                        // Toggling only when unchecked keeps the tick checked on a second
                        // successful test, where a plain toggle would clear it; making it
                        // unclickable stops the user from unchecking it.
                        if (!binding.syncTestSuccessTick.isChecked) {
                            binding.syncTestSuccessTick.toggle()
                            binding.syncTestSuccessTick.isClickable = false
                        }
                        binding.syncTestStateTitle.text =
                            AppUtils.getString(R.string.sync_test_success)

                        // 切换同步策略
                        UserUsageConfig.syncType = SyncUtils.AWS_S3
                        // The config is written first and its value is passed on, so the LiveData
                        // and the stored sync type agree.
                        settingViewModel.switchCurrentSyncType(UserUsageConfig.syncType)
                    } else {
                        binding.syncTestSuccessTick.visibility = View.GONE
                        binding.syncTestStateTitle.text =
                            AppUtils.getString(R.string.sync_test_fail)
                    }
                }
            } else {
                // 输入信息错误
                binding.syncTestSuccessTick.visibility = View.GONE
                binding.syncTestStateTitle.text = AppUtils.getString(R.string.incomplete_info_note)
            }
        }
    }

    // 检查输入中的字段是否有效
    private fun checkInputInfo(
        s3Endpoint: String,
        s3AccessKey: String,
        s3SecretKey: String,
        s3BucketName: String
    ): Boolean {
        // isBlank treats whitespace-only text as empty, so "  " fails, but nothing is trimmed, so
        // " a" passes and is later saved with its space.
        return !s3Endpoint.isBlank() && !s3AccessKey.isBlank()
                && !s3SecretKey.isBlank() && !s3BucketName.isBlank()
    }

    // 验证同步配置是否能够生效
    private fun testSyncConfig(
        s3Endpoint: String,
        s3AccessKey: String,
        s3SecretKey: String,
        s3BucketName: String,
        syncTestResult: (Boolean) -> Unit
    ) {
        // io线程，同步操作
        lifecycleScope.launch(Dispatchers.IO) {
            // A new AwsUtils is made for each click; none is kept between tests.
            val awsUtils = AwsUtils()
            awsUtils.syncTest(s3Endpoint, s3AccessKey, s3SecretKey, s3BucketName) { flag ->
                ThreadUtils.postMainThread {
                    // The Boolean from syncTest is forwarded unchanged to the caller's lambda.
                    syncTestResult.invoke(flag)
                }
            }
        }
    }
}
