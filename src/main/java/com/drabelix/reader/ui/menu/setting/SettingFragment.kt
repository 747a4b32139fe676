/*
 * Shows the app settings screen: it loads stored values from Preferences and UserUsageConfig into
 * switches and radio groups, and writes them back whenever the user changes one. Choosing a sync
 * strategy puts that provider's config fragment in a child container, stores the resulting sync
 * type and reports it to SettingViewModel, which in turn shows or hides the sync bar. Sync
 * progress flows the other way, from SyncViewModel.syncState into the progress view, the tip text
 * and toasts. onCreateView must set binding before onViewCreated runs the init methods, and
 * onResume refreshes cache size, account and statistics on every return to the screen.
 */
package com.drabelix.reader.ui.menu.setting

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.ktx.totalSize
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.account.LoginHelper
import com.drabelix.reader.component.dialog.WebDialog
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.AppConfig
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentSettingBinding
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncIng
import com.drabelix.reader.sync.syncBase.SyncNone
import com.drabelix.reader.sync.syncBase.SyncProgress
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.drabelix.reader.util.SizeConverterUtils
import com.drabelix.reader.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Registers the fragment with ARouter so it can be built by path rather than by class.
 */
@Route(path = "/menu/setting")
class SettingFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; reading it before then throws, because it is lateinit.
     */
    lateinit var binding: FragmentSettingBinding

    //使用activity的viewModel
    private val settingViewModel: SettingViewModel by activityViewModels()
    /**
     * Shared with the activity; used only to reload the book list after a sync completes.
     */
    private val bookshelfViewModel: BookshelfViewModel by activityViewModels()
    /**
     * Activity-scoped so sync state survives this fragment and is shared with other screens
     * observing the same model.
     */
    private val syncViewModel: SyncViewModel by activityViewModels()

    /**
     * Invoked only after the storage or RSS switch changes; the file-format and dictionary
     * switches save silently.
     */
    var settingUpdateCallback: (() -> Unit)? = null
    /**
     * Invoked after the chosen night mode is stored; no setDefaultNightMode call is made here, so
     * the stored value and this callback are the only outputs.
     */
    var themeUpdateCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so values changed on other screens (login, account management,
        // cache) are shown again when the user comes back.
        refreshCacheSize()
        refreshAccount()
        refreshStatistics()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化夜间模式设置
        initThemeSetting()
        //初始化音量键控制模式设置
        initVolumeKeySetting()
        //初始化同步策略设置
        initSyncSetting()
        //初始化偏好设置
        initPreferencesSetting()
        //页面UI事件
        initView()
        //数据监听
        initObserve()
    }

    //初始化偏好设置
    private fun initPreferencesSetting() {
        // Each switch is set before its listener is attached, so loading the stored value does not
        // write it back or fire a callback.
        binding.showFileFormatSwitch.isChecked = Preferences.isShowFileFormat
        binding.showFileFormatSwitch.setOnCheckedChangeListener { _, isChecked ->
            Preferences.setShowFileFormat(isChecked)
        }
        binding.showStorageSwitch.isChecked = Preferences.isShowStorage
        binding.showStorageSwitch.setOnCheckedChangeListener { _, isChecked ->
            Preferences.setShowStorage(isChecked)
            settingUpdateCallback?.invoke()
        }
        binding.showRssSwitch.isChecked = Preferences.isShowRss
        binding.showRssSwitch.setOnCheckedChangeListener { _, isChecked ->
            Preferences.setShowRss(isChecked)
            settingUpdateCallback?.invoke()
        }
        binding.dictionaryUseBuildInSwitch.isChecked = Preferences.dictionaryUseBuildIn
        binding.dictionaryUseBuildInSwitch.setOnCheckedChangeListener { _, isChecked ->
            Preferences.dictionaryUseBuildIn = isChecked
        }
    }

    //初始化夜间模式设置
    private fun initThemeSetting() {
        // The listener is attached before the stored mode is checked below, so that initial check
        // also runs it, saving the same mode again and invoking themeUpdateCallback.
        binding.themeModeGroup.setOnCheckedChangeListener { _, checkedId ->
            val mode = when (checkedId) {
                binding.themeFollowSystem.id -> {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                binding.themeLight.id -> {
                    AppCompatDelegate.MODE_NIGHT_NO
                }
                binding.themeDark.id -> {
                    AppCompatDelegate.MODE_NIGHT_YES
                }
                else -> {
                    // An unknown button id falls back to following the system.
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            }
            Preferences.localNightMode = mode
            themeUpdateCallback?.invoke()
        }
        // There is no else branch, so a stored value other than these three leaves no button
        // checked.
        when (Preferences.localNightMode) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                binding.themeModeGroup.check(binding.themeFollowSystem.id)
            }
            AppCompatDelegate.MODE_NIGHT_NO -> {
                binding.themeModeGroup.check(binding.themeLight.id)
            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                binding.themeModeGroup.check(binding.themeDark.id)
            }
        }
    }

    //初始化音量键控制模式设置
    private fun initVolumeKeySetting() {
        // As with the theme group, attaching first means the initial check below rewrites the same
        // mode.
        binding.volumeKeyControlModeGroup.setOnCheckedChangeListener { _, checkedId ->
            val mode = when (checkedId) {
                binding.volumeKeyControlNone.id -> {
                    UserUsageConfig.VOLUME_KEY_CONTROL_MODE_NONE
                }
                binding.volumeKeyControlScroll.id -> {
                    UserUsageConfig.VOLUME_KEY_CONTROL_MODE_SCROLL
                }
                binding.volumeKeyControlFlingScroll.id -> {
                    UserUsageConfig.VOLUME_KEY_CONTROL_MODE_FLING_SCROLL
                }
                else -> {
                    // Unknown ids fall back to no volume-key control.
                    UserUsageConfig.VOLUME_KEY_CONTROL_MODE_NONE
                }
            }
            UserUsageConfig.volumeKeyControlMode = mode
        }
        when (UserUsageConfig.volumeKeyControlMode) {
            UserUsageConfig.VOLUME_KEY_CONTROL_MODE_NONE -> {
                binding.volumeKeyControlModeGroup.check(binding.volumeKeyControlNone.id)
            }
            UserUsageConfig.VOLUME_KEY_CONTROL_MODE_SCROLL -> {
                binding.volumeKeyControlModeGroup.check(binding.volumeKeyControlScroll.id)
            }
            UserUsageConfig.VOLUME_KEY_CONTROL_MODE_FLING_SCROLL -> {
                binding.volumeKeyControlModeGroup.check(binding.volumeKeyControlFlingScroll.id)
            }
        }
    }

    //初始化同步策略设置
    private fun initSyncSetting() {
        // Attached before the initial check below, so opening the screen also shows the stored
        // provider's config fragment and pushes the stored type to SettingViewModel.
        binding.syncStrategyGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == binding.btnNone.id) {
                UserUsageConfig.syncType = SyncUtils.NONE
                // The hide path in showOrHideFragment only changes visibility and leaves any child
                // fragment in place.
                binding.syncFragmentContainer.visibility = View.GONE
                showOrHideFragment(binding.syncFragmentContainer,null,false)
            } else if (checkedId == binding.btnWebdav.id) {
                var fragment =
                    ARouter.getInstance().build("/reader/setting/webdav").navigation() as Fragment
                showOrHideFragment(binding.syncFragmentContainer,fragment,true)
                // Selecting a provider only activates it once its connection flag is set;
                // otherwise the type stays NONE while its config fragment is still shown so the
                // user can connect.
                if (UserUsageConfig.webDavConnected) {
                    UserUsageConfig.syncType = SyncUtils.WEB_DAV
                } else {
                    UserUsageConfig.syncType = SyncUtils.NONE
                }
            } else if (checkedId == binding.btnS3.id) {
                var fragment =
                    ARouter.getInstance().build("/reader/setting/s3").navigation() as Fragment
                showOrHideFragment(binding.syncFragmentContainer,fragment,true)
                if (UserUsageConfig.s3Connected) {
                    UserUsageConfig.syncType = SyncUtils.AWS_S3
                } else {
                    UserUsageConfig.syncType = SyncUtils.NONE
                }
            } else if (checkedId == binding.btnBaidu.id) {
                var fragment =
                    ARouter.getInstance().build("/reader/setting/baidu").navigation() as Fragment
                showOrHideFragment(binding.syncFragmentContainer,fragment,true)
                if (UserUsageConfig.baiduConnected) {
                    UserUsageConfig.syncType = SyncUtils.BAI_DU
                } else {
                    UserUsageConfig.syncType = SyncUtils.NONE
                }
            }
            //同步策略改变
            settingViewModel.switchCurrentSyncType(UserUsageConfig.syncType)
        }
        // No else branch, so an unrecognised stored type leaves no strategy checked and no
        // fragment shown.
        when (UserUsageConfig.syncType) {
            SyncUtils.NONE -> {
                binding.syncStrategyGroup.check(binding.btnNone.id)
            }
            SyncUtils.WEB_DAV -> {
                binding.syncStrategyGroup.check(binding.btnWebdav.id)
            }
            SyncUtils.AWS_S3 -> {
                binding.syncStrategyGroup.check(binding.btnS3.id)
            }
            SyncUtils.BAI_DU -> {
                binding.syncStrategyGroup.check(binding.btnBaidu.id)
            }
        }
    }


    //页面UI事件
    fun initView() {
        //协议
        binding.userPact.setOnClickListener(AntiShakeClickListener {
            // All three links reuse the same dialog tag.
            WebDialog(AppConfig.membershipAgreementUrl).show(
                parentFragmentManager,
                "PrivacyPolicyDialog"
            )
        })
        //隐私政策
        binding.privacyPolicy.setOnClickListener(AntiShakeClickListener {
            WebDialog(AppConfig.privacyPolicyUrl).show(
                parentFragmentManager,
                "PrivacyPolicyDialog"
            )
        })
        //备案
        binding.filing.setOnClickListener(AntiShakeClickListener {
            WebDialog("https://beian.miit.gov.cn").show(
                parentFragmentManager,
                "PrivacyPolicyDialog"
            )
        })
        //同步
        binding.syncBtn.setOnClickListener {
            // Unlike the other buttons this uses a plain listener, so repeated taps each reach
            // actionSync.
            actionSync()
        }
        //清理缓存
        binding.btnCacheClean.setOnClickListener(AntiShakeClickListener {
            // A null value matches none of the three checks and is treated as busy, so the toast
            // is shown.
            val state = syncViewModel.syncState.value
            // Deleting only while idle, finished or failed keeps files from being removed while a
            // sync may still be reading or writing them.
            if (state is SyncNone || state is SyncComplete || state is SyncFail) {
                val file = File(FileConfig.cacheDir)
                // Deletes the cache directory itself as well as its contents; refreshCacheSize
                // then shows the new total.
                file.deleteRecursively()
                refreshCacheSize()
            } else {
                Toast.makeText(context, "正在同步中，请稍后清理缓存", Toast.LENGTH_SHORT).show()
            }
        })
        //词典管理
        binding.dictionaryManage.setOnClickListener {
            ARouter.getInstance().build("/setting/dictionary/manage").navigation()
        }

        //阅读统计
        binding.readStatistics.setOnClickListener {
            ARouter.getInstance().build("/setting/statistic/manage").navigation()
        }

        //账户管理
        binding.accountManage.setOnClickListener {
            ARouter.getInstance().build("/account/manage").navigation()
        }
        //加入QQ群
        binding.contactUsQq.setOnClickListener {
            // QQ_GROUP_KEY is interpolated into the URI built in joinQQGroup.
            joinQQGroup(QQ_GROUP_KEY)
        }
        //发送邮件
        binding.contactUsEmail.setOnClickListener {
            // The recipient is the clicked view's displayed text, so changing that label changes
            // the address; the cast throws if contactUsEmail is not a TextView.
            sendEmail((it as TextView).text.toString())
        }
    }

    /**
     * 发起添加QQ群流程，未安装QQ时给出提示
     *
     * @param key 由官网生成的key
     */
    private fun joinQQGroup(key: String) {
        val intent = Intent()
        // With no action set, the intent resolves by its data URI scheme alone.
        intent.action = null
        val uri =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key")
        intent.data = uri
        try {
            // Any exception from startActivity, such as no app handling the scheme, is caught and
            // reported with the install toast.
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, "您还没有安装QQ，请先安装软件", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 向指定邮箱发送邮件
     * 使用Intent的ACTION_SENDTO，只会匹配可发送邮件的应用
     *
     * @param emailAddress 接收的邮箱地址
     */
    private fun sendEmail(emailAddress: String) {
        //邮件地址以"mailto:"为前缀统一资源标识符
        val uriStr = "mailto:$emailAddress"
        val uri = Uri.parse(uriStr)
        // ACTION_SENDTO with a mailto URI limits resolution to apps handling that scheme; the
        // extras repeat the address and add a fixed subject and an empty body.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        //收件人
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        //邮件主题
        intent.putExtra(Intent.EXTRA_SUBJECT, "答案阅读反馈")
        //邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, "")
        // A chooser is always shown, even when only one mail app matches.
        startActivity(Intent.createChooser(intent, "选择邮件应用"))
    }

    //数据监听
    fun initObserve() {
        // Loaded once and reused for every progress event instead of on each update.
        val uploadIcon = AppUtils.getDrawable(R.drawable.ic_sync_uploading)
        val downloadIcon = AppUtils.getDrawable(R.drawable.ic_sync_downloading)
        //同步状态监听
        syncViewModel.syncState.observe(viewLifecycleOwner) { state ->
            when (state) {
                //开始同步
                is SyncStart -> {
                    // A new sync clears the count and progress left from the previous run.
                    binding.syncProgress.setNumber(0)
                    binding.syncProgress.resetProgress()
                    binding.syncTip.text = AppUtils.getString(R.string.sync_start)
                    Toast.makeText(
                        AppUtils.appContext,
                        R.string.sync_start,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                //上传同步进度
                is SyncUploadProgress -> {
                    binding.syncProgress.setIcon(uploadIcon)
                    binding.syncProgress.setNumber(state.completedCount)
                    // The view receives the fraction scaled by 100, for example a progress of 0.4
                    // is passed as 40.
                    binding.syncProgress.setProgress(state.progress * 100)
                }
                //下载同步进度
                is SyncDownloadProgress -> {
                    binding.syncProgress.setIcon(downloadIcon)
                    binding.syncProgress.setNumber(state.completedCount)
                    binding.syncProgress.setProgress(state.progress * 100)
                }
                is SyncProgress -> binding.syncProgress.setProgress(state.progress * 100)
                // Matched by object equality, not by type; the idle state changes nothing on
                // screen.
                SyncNone -> {}
                //同步中
                is SyncIng -> {
                    // Shown when a sync is requested while one is already running; the progress
                    // view is left as is.
                    Toast.makeText(
                        AppUtils.appContext,
                        R.string.sync_ing,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                //同步完成
                is SyncComplete -> {
                    binding.syncProgress.setNumber(0)
                    binding.syncProgress.resetProgress()
                    // The tip shows the local completion time, not a time reported by the sync.
                    binding.syncTip.text =
                        AppUtils.getString(R.string.sync_success) + ":" + TimeUtil.formatToMillisecond(
                            System.currentTimeMillis()
                        )
                    Toast.makeText(
                        AppUtils.appContext,
                        R.string.sync_success,
                        Toast.LENGTH_SHORT
                    ).show()
                    // Resetting straight after handling keeps the completed state from being
                    // handled again, and the book list is reloaded so synced changes appear.
                    syncViewModel.resetSyncState()
                    bookshelfViewModel.initBookList()
                }
                //同步失败
                is SyncFail -> {
                    binding.syncProgress.setNumber(0)
                    binding.syncProgress.resetProgress()
                    binding.syncTip.text =
                        AppUtils.getString(R.string.sync_fail) + ":" + state.message
                    Toast.makeText(
                        AppUtils.appContext,
                        R.string.sync_fail,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The failure message stays in the tip text after the state is reset.
                    syncViewModel.resetSyncState()
                }
            }
        }
        //同步策略改变
        settingViewModel.currentSyncType.observe(viewLifecycleOwner) { type ->
            binding.syncBar.visibility = if (type == -1) View.GONE else View.VISIBLE
        }
    }

    //开始同步
    private fun actionSync() {
        val syncType = UserUsageConfig.syncType
        // Any negative type counts as no strategy chosen.
        if (syncType < 0) {
            Toast.makeText(
                AppUtils.appContext,
                R.string.sync_none,
                Toast.LENGTH_SHORT
            ).show()
            return
        } else if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(
                AppUtils.appContext,
                R.string.net_loss,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        syncViewModel.sync(syncType)
    }

    /**
     * 显示或隐藏Fragment
     */
    private fun showOrHideFragment(containerView: View,fragment: Fragment? = null, isShow: Boolean) {
        // Posting defers the work until after the current radio listener returns, so the
        // transaction does not run inside the click callback.
        ThreadUtils.postMainThread {
            // By the time the post runs the view may be gone, and touching childFragmentManager
            // then would fail.
            if (view == null || !isAdded) return@postMainThread
            containerView.visibility = if (isShow) View.VISIBLE else View.GONE
            if (isShow && fragment != null) {
                // commitNow applies the replace synchronously; it removes whatever config fragment
                // the container held before.
                childFragmentManager.beginTransaction()
                    .replace(containerView.id,fragment)
                    .commitNow()
            }
        }
    }

    //刷新缓存
    private fun refreshCacheSize() {
        val cacheFile = File(FileConfig.cacheDir)
        // totalSize is summed over the cache directory and trimConvert turns it into display text.
        val size = SizeConverterUtils.trimConvert(cacheFile.totalSize)
        binding.fileSize.text = size
    }


    //刷新账户
    private fun refreshAccount() {
        val account = UserUsageConfig.account
        // A null account or avatar URL falls through to the error drawable, so logged-out users
        // see the default avatar.
        Glide.with(this).load(account?.getAvatarUrl())
            .error(R.drawable.default_avatar)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(binding.accountAvatar)
        // Logged-out users see the login prompt and no account management entry.
        if (account == null) {
            binding.accountNickName.text = AppUtils.getString(R.string.to_login)
            binding.accountManage.visibility = View.GONE
        } else {
            // Priority is nickname, then phone number, then the fixed no-nickname text; in a phone
            // number the middle four of an eleven-digit run are masked, for example 12345678901
            // becomes 123****8901.
            binding.accountNickName.text =
                account.nickName.takeIf { !it.isNullOrEmpty() } ?: account.phoneNumber.takeIf { !it.isNullOrEmpty() }
                    ?.replace(Regex("""(\d{3})\d{4}(\d{4})"""), "$1****$2") ?: "无昵称"
            binding.accountManage.visibility = View.VISIBLE
        }
        //登录事件
        binding.accountAvatar.setOnClickListener(AntiShakeClickListener {
            LoginHelper(requireActivity()).loginByPhone()
        })
        binding.accountNickName.setOnClickListener(AntiShakeClickListener {
            LoginHelper(requireActivity()).loginByPhone()
        })
    }

    //刷新阅读统计
    private fun refreshStatistics() {
        val id = UserUsageConfig.account?.id
        // Statistics are only offered when the account has a non-null id.
        binding.readStatistics.visibility = if (id == null) View.GONE else View.VISIBLE
    }


    /**
     * QQ_GROUP_KEY is the group key passed to joinQQGroup by the contact button.
     */
    companion object {
        /**
         * QQ群key
         */
        const val QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY"
    }
}
