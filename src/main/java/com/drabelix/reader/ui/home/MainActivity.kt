/*
 * Runs the reader's main screen: a four-tab bottom bar, a title bar with an action menu and a tag
 * picker, and the entry points for importing books, book sources, storage links and RSS feeds. Tab
 * clicks only write a NavMenu into MainViewModel.currentNavMenu, and the observer set up in
 * initObserver reacts to it by retinting the icons, setting the title and swapping in one of four
 * fragments. Those fragments are built once through ARouter in initFragments and then reused.
 * Imports arrive through two OpenDocument launchers, through an IMPORT intent in onCreate or
 * onNewIntent, or from the action window. File work runs in lifecycleScope on Dispatchers.IO
 * before control returns to top-level helpers of this package. onCreate must assign binding and
 * the lateinit fragments before the observer can use them.
 */
package com.drabelix.reader.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.helper.LogHelper
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.dialog.WebDialog
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.AppConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityMainBinding
import com.drabelix.reader.ui.core.viewModel.FontViewModel
import com.drabelix.reader.ui.home.enumType.NavMenu
import com.drabelix.reader.ui.home.viewModel.MainViewModel
import com.drabelix.reader.ui.home.window.ActionWindow
import com.drabelix.reader.ui.home.window.BookTagWindow
import com.drabelix.reader.ui.importFile.ImportBookSourceViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportFragment
import com.drabelix.reader.ui.menu.bookshelf.BookshelfFragment
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.ui.menu.rss.RssFragment
import com.drabelix.reader.ui.menu.rss.RssViewModel
import com.drabelix.reader.ui.menu.setting.SettingFragment
import com.drabelix.reader.ui.menu.storage.StorageFragment
import com.drabelix.reader.ui.menu.storage.StorageViewModel
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.drabelix.reader.util.StringUtils
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ARouter maps this path string to the activity, so other modules can open it by route instead of
 * by class.
 */
@Route(path = "/reader/main")
class MainActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; every method that touches a view relies on that having
     * happened.
     */
    private lateinit var binding: ActivityMainBinding
    private val mainViewModel: MainViewModel by viewModels()
    /**
     * These view models are scoped to this activity by viewModels(). The internal ones stay
     * reachable from module code that holds this activity, such as the action and tag callbacks
     * built in initView.
     */
    internal val rssViewModel: RssViewModel by viewModels()
    internal val storageViewModel: StorageViewModel by viewModels()
    internal val importBookViewModel: ImportBookViewModel by viewModels()
    internal val bookshelfViewModel: BookshelfViewModel by viewModels()
    private val fontViewModel: FontViewModel by viewModels()
    internal val importBookSourceViewModel: ImportBookSourceViewModel by viewModels()
    /**
     * Set only when the consent dialog is built, so that the cancel listener can be attached to
     * the built instance; it stays null once consent is already stored.
     */
    private var policyDialog: AlertDialog? = null
    /**
     * Tint for the highlighted tab icon; unSelectNavColor below tints the other three.
     */
    private var selectedNavColor = AppUtils.getColor(R.color.color_text_selected)

    /**
     * Each fragment instance is created once in initFragments and reused by switchFragment on
     * every tab change. Reading one before initFragments throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookshelfFragment: BookshelfFragment
    private lateinit var storageFragment: StorageFragment
    private lateinit var rssFragment: RssFragment

    private lateinit var settingFragment: SettingFragment

    /**
     * Passed to every storage-permission check so the permission flow is bound to this activity.
     */
    internal val permissionRequester = PermissionRequester(this)

    // getDocument 文件选择器入口
    internal val getDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        // 选中文件后导入
        uri?.let {
            // The launcher is registered in a property initializer, before onCreate, as the
            // Activity Result API requires. A cancelled picker returns a null uri, which the let
            // above drops.
            importFile(uri)
        }
    }

    // 插入书源文件选择器
    private val getJson = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        // 选中书源文件后导入
        uri?.let {
            // Launched only from actionAddSourceByFile, filtered to the JSON mime type; a
            // cancelled pick is dropped the same way.
            importBookSource(uri)
        }
    }

    private val unSelectNavColor = AppUtils.getColor(R.color.color_light_gary)

    /**
     * Order matters: views need binding, the observer's switchFragment needs the fragments, and
     * showPolicyDialog either asks for consent or starts the SDK at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        // Must run before initObserver, because every branch of the nav observer calls
        // switchFragment with one of these lateinit fragments.
        initFragments()
        initDatabase()
        fontViewModel.initFontCss()
        // 状态观察者
        initObserver()
        showPolicyDialog()
        // A cold start from ImportFileActivity carries the IMPORT intent here, not to onNewIntent.
        initImportFile()
        // 上传统计数据
        mainViewModel.uploadStatistics()
        // Runs on every onCreate, so it also repeats after a configuration change recreates the
        // activity.
        importBookSourceViewModel.pullRemoteBookSource()
    }


    /**
     * The tab listeners never touch the UI themselves; they set the menu value and leave every
     * visual change to the observer, so a tab selected from code looks the same as one selected by
     * a click.
     */
    private fun initView() {
        // 导航按钮设置监听
        binding.navBook.setOnClickListener {
            mainViewModel.setCurrentNavManu(NavMenu.NavBooks)
        }
        binding.navStorage.setOnClickListener {
            mainViewModel.setCurrentNavManu(NavMenu.NavStorage)
        }
        binding.navRss.setOnClickListener {
            mainViewModel.setCurrentNavManu(NavMenu.NavRss)
        }
        binding.navSetting.setOnClickListener {
            mainViewModel.setCurrentNavManu(NavMenu.NavSetting)

        }
        binding.btnMore.setOnClickListener(
            AntiShakeClickListener {
                // The observer hides btnMore when actionMenu is empty, so this normally sees a
                // non-empty list. The window's choice goes to ActionMenuSelected, which receives
                // this activity.
                mainViewModel.currentNavMenu.value?.actionMenu?.let {
                    val window = ActionWindow(this, it)
                    window.setActionOperate(ActionMenuSelected(window, this))
                    window.showAsDropDown(binding.btnMore)
                }
            }
        )
        binding.tagSelect.setOnClickListener {
            // An empty tag list shows a toast instead of opening an empty popup; a tag chosen in
            // the window goes to BookTagSelected.
            val tags = bookshelfViewModel.tags
            if (tags.isEmpty()) {
                Toast.makeText(this, "暂无其他标签", Toast.LENGTH_LONG).show()
            } else {
                val window = BookTagWindow(this, tags)
                window.setActionOperate(BookTagSelected(this, window))
                window.showAsDropDown(binding.tagSelect)
            }
        }
        // Applies the storage and RSS visibility preferences at startup; the settings callback
        // calls it again after they change.
        updateNavTabVisible()
    }

    /**
     * Public so it can be called from outside this class.
     */
    fun updateNavTabVisible() {
        binding.navStorage.isVisible = Preferences.isShowStorage
        binding.navRss.isVisible = Preferences.isShowRss
    }

    /**
     * Each ARouter navigation() call on a fragment route builds a new instance. The casts throw
     * ClassCastException if a route maps to a different type.
     */
    private fun initFragments() {
        bookshelfFragment =
            ARouter.getInstance().build("/menu/bookshelf").navigation() as BookshelfFragment
        storageFragment =
            ARouter.getInstance().build("/menu/storage").navigation() as StorageFragment
        rssFragment =
            ARouter.getInstance().build("/menu/rss").navigation() as RssFragment
        settingFragment =
            ARouter.getInstance().build("/menu/setting").navigation() as SettingFragment
        // These callbacks let the settings fragment refresh the tab bar and the theme without
        // holding a reference to this activity.
        settingFragment.settingUpdateCallback = {
            updateNavTabVisible()
        }
        // Setting localNightMode on the AppCompat delegate applies the new mode to this activity
        // and can recreate it.
        settingFragment.themeUpdateCallback = {
            delegate.localNightMode = Preferences.localNightMode
        }
    }

    /**
     * 显示用户协议和隐私政策对话框
     **/
    private fun showPolicyDialog() {
        // Consent is stored in UserUsageConfig, so the dialog appears only until the user agrees;
        // after that, launches go straight to initSDK.
        if (!UserUsageConfig.isAgreePolicy) {
            val privacyPolicy = AppUtils.getString(R.string.user_pact_and_privacy_policy_tip)
            val userPact = AppUtils.getString(R.string.user_pact_tip)
            val privacyPolicyTip = AppUtils.getString(R.string.privacy_policy_tip)
            // The spans cover two substrings of the full tip, which are located by indexOf below.
            val spannable = SpannableString(privacyPolicy)
            val clickUserPact = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Both spans open a WebDialog for their own URL, and both use the same
                    // fragment tag.
                    WebDialog(AppConfig.membershipAgreementUrl).show(
                        supportFragmentManager,
                        "PrivacyPolicyDialog"
                    )
                }

                // Removes the default link underline and applies the clickable-text colour; the
                // click span above overrides only onClick.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = AppUtils.getColor(R.color.color_clickable_text)
                }
            }
            val clickPrivacyPolicyTip = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebDialog(AppConfig.privacyPolicyUrl).show(
                        supportFragmentManager,
                        "PrivacyPolicyDialog"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = AppUtils.getColor(R.color.color_clickable_text)
                }
            }

            // Example: for the tip "Please read Terms and Privacy" and the pact text "Terms",
            // start is 12 and end is 17, so the span covers exactly "Terms".
            val userPactStart = privacyPolicy.indexOf(userPact)
            val userPactEnd = userPactStart + userPact.length
            val privacyPolicyStart = privacyPolicy.indexOf(privacyPolicyTip)
            val privacyPolicyEnd = privacyPolicyStart + privacyPolicyTip.length

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            spannable.setSpan(
                clickUserPact,
                userPactStart,
                userPactEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                clickPrivacyPolicyTip,
                privacyPolicyStart,
                privacyPolicyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The dialog is cancelable, but its cancel listener finishes the activity, so Back or
            // an outside tap counts as declining, the same as the negative button.
            policyDialog = AlertDialog.Builder().setIsCancelable(true).setMsg(spannable)
                .setNegativeBtn(
                    AppUtils.getString(R.string.dis_agree),
                    AntiShakeClickListener {
                        finish()
                    })
                .setPositiveBtn(
                    AppUtils.getString(R.string.agree),
                    AntiShakeClickListener {
                        // The agreement is saved before the SDK starts, so the next launch skips
                        // the dialog even if the SDK call fails.
                        UserUsageConfig.isAgreePolicy = true
                        initSDK()
                    }
                ).build()
            policyDialog?.setOnCancelListener { finish() }
            policyDialog?.show(supportFragmentManager, null)
        } else {
            // Consent was already given on an earlier launch, so the SDK starts without showing
            // the dialog.
            initSDK()
        }

    }


    /**
     * 初始化SDK
     */
    private fun initSDK() {
        // 统计SDK
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "oppo",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
    }

    /**
     *  状态变化观察者
     **/
    private fun initObserver() {
        // 监听导航菜单变化
        mainViewModel.currentNavMenu.observe(this) {
            // 更新菜单按钮可见性
            binding.btnMore.isVisible = it.actionMenu.isNotEmpty()
            // 设置标题
            binding.titleMain.text = AppUtils.getString(it.titleRes)
            // 将所有图标重置为未选中状态
            binding.navBook.setColorFilter(unSelectNavColor)
            // Together with navBook above, all four icons are reset first, so the branch below
            // leaves exactly one icon highlighted.
            binding.navStorage.setColorFilter(unSelectNavColor)
            binding.navRss.setColorFilter(unSelectNavColor)
            binding.navSetting.setColorFilter(unSelectNavColor)
            // 书架显示标签选择
            binding.tagSelect.isVisible = it === NavMenu.NavBooks
            // 根据当前选择的菜单项更新UI
            when (it) {
                // Only the bookshelf branch also shows the tag picker, through the isVisible check
                // above.
                NavMenu.NavBooks -> {
                    // 高亮显示书籍导航按钮
                    binding.navBook.setColorFilter(selectedNavColor)
                    switchFragment(bookshelfFragment)
                }

                NavMenu.NavStorage -> {
                    // 高亮显示存储导航按钮
                    binding.navStorage.setColorFilter(selectedNavColor)
                    // 切换为存储Fragment
                    switchFragment(storageFragment)
                }

                NavMenu.NavRss -> {
                    // 高亮显示订阅导航按钮
                    binding.navRss.setColorFilter(selectedNavColor)
                    // 切换为RSS Fragment
                    switchFragment(rssFragment)
                }

                NavMenu.NavSetting -> {
                    // 高亮显示设置导航按钮
                    binding.navSetting.setColorFilter(selectedNavColor)
                    // 切换为设置Fragment
                    switchFragment(settingFragment)

                }
            }
        }
        // A null tag means no tag is chosen, and the picker then shows the all-tags label.
        bookshelfViewModel.currentTag.observe(this) {
            // 未选标签时显示全部标签
            binding.tagSelect.text = it ?: AppUtils.getString(R.string.all_tag)
        }
    }

    /**
     * 切换Fragment的逻辑提取为单独的方法
     **/
    private fun switchFragment(fragment: Fragment) {
        // replace removes whatever fragment is in the container. commitNow applies the change
        // synchronously and cannot be used with a back stack, so tab switches never add Back
        // entries.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
            .commitNow()
    }
    /**
     * 重写 onNewIntent
     * 如果 activity 已经实例化好了，直接执行这里
     **/
    override fun onNewIntent(intent: Intent) {
        // setIntent is needed because initImportFile reads the activity's intent property; without
        // it, the intent that first created the activity would be handled again.
        super.onNewIntent(intent)
        setIntent(intent)
        // 处理导入文件
        initImportFile()
    }
    /**
     * 从导入文件处理
     **/
    private fun initImportFile() {
        // Only the IMPORT action yields a uri; any other action, including a normal launcher
        // start, gives null and ends the method.
        val uri = when (intent.action) {
            "com.drabelix.reader.action.IMPORT" -> intent.data
            else -> null
        }
        LogHelper.d("文件导入", "导入文件uri=${uri}")
        uri ?: return
        // The bookshelf tab is shown before the permission check, so the import result appears on
        // the bookshelf.
        mainViewModel.setCurrentNavManu(NavMenu.NavBooks)
        PermissionRequesterUtils.checkStorageManagerPermission(
            this,
            permissionRequester,
            supportFragmentManager
        ) {
            // This copy starts only from the callback passed to the permission check, and it runs
            // on the IO dispatcher inside lifecycleScope.
            lifecycleScope.launch(Dispatchers.IO) {
                // 导入 uri 对应的文件
                copyImportedFile(uri, this@MainActivity)
            }
        }
    }

    /**
     * 文件导入
     **/
    private fun importFile(uri: Uri) {
        // Unlike the IMPORT intent path, a picked document is copied here with FileUtils before
        // the import starts.
        LogHelper.d("文件导入", "导入文件uri=$uri")
        // 在IO线程中处理文件复制
        lifecycleScope.launch(Dispatchers.IO) {
            // The copy runs off the main thread. A failed copy yields a null file, and the null
            // path is still handed to importFile.
            val file = FileUtils().copyFileToPrivateDirectory(this@MainActivity, uri)
            val path = file?.path
            LogHelper.d("文件导入", "导入文件path=$path")
            // 切换到主线程更新 UI
            withContext(Dispatchers.Main) {
                // This call resolves to the three-argument top-level importFile, not to this
                // one-argument member, because of its argument list.
                importFile(path, this@MainActivity, this@MainActivity)
            }
        }
    }

    /**
     * 书源文件导入
     **/
    private fun importBookSource(uri: Uri) {
        // The call inside also resolves by its argument list to the three-argument top-level
        // importBookSource, not back to this member.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // importBookSource receives the raw uri and runs on the main thread inside
                // lifecycleScope.
                importBookSource(this@MainActivity, this@MainActivity, uri)
            }
        }
    }

    /**
     * 显示fragment
     **/
    private fun showFragment(fragment: Fragment? = null) {
        // 状态修改回调主线程执行
        ThreadUtils.postMainThread {
            // A null fragment does nothing. The transaction adds the fragment over the tab
            // container and pushes it to the back stack, so Back removes it. commit runs
            // asynchronously.
            fragment?.let {
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.import_fragment_container, it)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }


    /**
     * actionImport 从手机导入
     **/
    internal fun actionImport() {
        // A new ImportFragment is built on every call, so each call stacks another fragment.
        val fragment =
            ARouter.getInstance().build("/reader/import")
                .navigation() as ImportFragment
        showFragment(fragment)
    }

    /**
     * actionShareBook 分享书籍：上传一本 EPUB 或 TXT
     **/
    internal fun actionShareBook() {
        // The route is cast only to Fragment, so any fragment type behind this route is accepted.
        showFragment(ARouter.getInstance().build("/menu/share").navigation() as Fragment)
    }

    /**
     * actionAddStorage  存储文件夹
     **/
    internal fun actionAddStorage() {
        // By default the MaterialDialog input callback fires only when the positive button is
        // pressed.
        val dialog = MaterialDialog(this)
        dialog.input(
            hint = "请输入一个网址"
        ) { _, cs ->
            val inputUrl = StringUtils.toValidUrlOrNull(cs.toString())
            // A null result from toValidUrlOrNull means the input is rejected; only a valid url
            // starts the storage task.
            if (inputUrl != null) {
                // Only a URL that toValidUrlOrNull accepts reaches addStorage, which runs on the
                // IO dispatcher with this activity and the dialog.
                lifecycleScope.launch(Dispatchers.IO) {
                    addStorage(inputUrl, this@MainActivity, dialog)
                }
            } else {
                // The toast uses the dialog's context and is shown while the dialog is still in
                // use.
                Toast.makeText(dialog.context, R.string.add_storage_fail, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.positiveButton(R.string.submit)
        dialog.show()
    }

    /**
     * actionAddSourceByUrl 书源导入
     **/
    internal fun actionAddSourceByUrl() {
        // The raw text goes to importSource without the URL check that actionAddStorage makes;
        // AddSourceByUrlCallback receives the dialog.
        val dialog = MaterialDialog(this)
        dialog.input(
            hint = "请输入一个书源url"
        ) { _, cs ->
            importBookSourceViewModel.importSource(
                cs.toString(),
                AddSourceByUrlCallback(dialog)
            )
        }
        dialog.positiveButton(R.string.submit)
        dialog.show()
    }

    /**
     * actionAddSourceByFile 书源导入，使用 getJson 文件选择器
     **/
    internal fun actionAddSourceByFile() {
        // The JSON picker opens only from the permission check's callback.
        PermissionRequesterUtils.checkStorageManagerPermission(
            this,
            permissionRequester,
            supportFragmentManager
        ) {
            getJson.launch(arrayOf(MimeUtils.MimeType.JSON.mime))
        }
    }

    /**
     * actionAddRss RSS导入
     **/
    internal fun actionAddRss() {
        // The subscription text goes to addRss on the IO dispatcher without any validation in this
        // method.
        val dialog = MaterialDialog(this)
        dialog.input(
            hint = "请输入订阅链接"
        ) { _, cs ->
            val rssSubscribe = cs.toString()
            lifecycleScope.launch(Dispatchers.IO) {
                addRss(rssSubscribe, this@MainActivity, dialog)
            }
        }
        dialog.positiveButton(R.string.submit)
        dialog.show()
    }


    /**
     * 初始化数据库
     **/
    private fun initDatabase() {
        // 检测css 默认主题 css，阅读样式 css
        if (!Preferences.isInitCssTable) {
            // The Preferences.isInitCssTable flag limits this launch to installs where the CSS
            // table is not yet initialised.
            lifecycleScope.launch(Dispatchers.IO) {
                // The fully qualified name calls the package-level initDatabase; an unqualified
                // call here would resolve to this private member and recurse.
                com.drabelix.reader.ui.home.initDatabase()
            }
        }
    }

}
