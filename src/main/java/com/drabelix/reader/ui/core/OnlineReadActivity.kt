/*
 * Runs the online reading screen: it loads a book's record and chapter list through
 * OnlineViewModel, shows each chapter's HTML in a WebView wrapped by AgentWeb and a
 * pull-to-refresh layout, and attaches the table, tool and speech panels as fragments. onCreate
 * must call initWebView before initReadView, because both the AgentWeb setup and the refresh
 * layout take the commonWebView created there. Every chapter change sets currentChapterIndex on
 * the view model first and then calls loadContent, and loadNextHtml renders
 * onlineViewModel.contentDocument into the WebView. Reading position lives in the book's
 * progression list: slot 0 holds the chapter index and slot 2 the vertical scroll offset. That
 * list is written to the database after each render and on pause.
 */
package com.drabelix.reader.ui.core

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityStorageOnlineReadBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.parser.html.AttributeValue
import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.common.agentweb.AgentWebInterface
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.common.agentweb.webLayout.SmartRefreshWebLayout
import com.drabelix.reader.ui.core.entity.OnlineChapter
import com.drabelix.reader.ui.core.enumType.BG_READER_TOOL_CUSTOM_BG_INDEX
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.fragment.OnlinePlayFragment
import com.drabelix.reader.ui.core.fragment.OnlineTableFragment
import com.drabelix.reader.ui.core.fragment.OnlineToolFragment
import com.drabelix.reader.ui.core.viewModel.FontViewModel
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.ui.core.viewModel.OnlineViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.ImageUtils
import com.drabelix.reader.util.MaskUtil
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.drabelix.reader.util.SpeechUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.liaoinstan.springview.widget.SpringView

import java.io.File

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Element

/**
 * 在线阅读页面
 */
@Route(path = "/core/reader/online")
@SuppressLint("SetJavaScriptEnabled")
class OnlineReadActivity : CoreCommonActivity() {

    // ==================== 核心业务层级声明 ====================
    private lateinit var commonWebView: CommonWebView
    /**
     * Built in initReadView. Every later use goes through safe calls, so a call made before that
     * point does nothing instead of throwing.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * Assigned in onCreate before setContentView. Reading it earlier throws, because it is
     * lateinit.
     */
    lateinit var binding: ActivityStorageOnlineReadBinding
    /**
     * Cached so that getSmartRefreshWebLayout returns the same layout, with the same two page-turn
     * callbacks, each time it is called.
     */
    private var smartRefreshWebLayout: SmartRefreshWebLayout? = null

    // ==================== Fragment组件管理 ====================
    internal var onlinePlayFragment: OnlinePlayFragment? = null
    /**
     * Set only by initFragment, which runs only after a type 0 book loads with a non-null
     * onlineBook. The table, tool and play panels stay null for every other type.
     */
    private var onlineTableFragment: OnlineTableFragment? = null
    private var onlineToolFragment: OnlineToolFragment? = null

    // ==================== 路由传参与状态标识 ====================
    @JvmField
    var bookMD5: String = ""

    @JvmField
    var prefix: String = ""

    /**
     * Picks the branch in initView: 0 loads an online novel, 1 does nothing, and any other value,
     * including the default -1, shows an error mask.
     */
    @JvmField
    var type: Int = -1

    // ==================== ViewModel ====================
    internal val onlineViewModel: OnlineViewModel by viewModels()
    /**
     * closeUpperLevel reads this to decide whether the tool bar is showing.
     */
    private val toolViewModel: ToolViewModel by viewModels()
    /**
     * Supplies the font list and the current font. The current font's fontFamily is written into
     * the style of the content wrapper that loadNextHtml builds.
     */
    private val fontViewModel: FontViewModel by viewModels()
    /**
     * Used only when the back key leads to adding the book to the shelf.
     */
    private val importBookViewModel: ImportBookViewModel by viewModels()

    // ==================== 运行时权限请求器 ====================
    private val permissionRequester: PermissionRequester = PermissionRequester(this)

    // ==================== 常量 ====================
    companion object {
        // 网页文字缩放比例
        private var TEXT_ZOOM_SIZE = 100
    }

    /**
     * 系统相册图片选择结果回调
     */
    private val selectImageToBg: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            result.data?.data?.let {
                // Runs only when the picker returns an image URI. A cancelled pick has no data, so
                // nothing happens.
                insertImageElementToBg(it)
            }
        }

    /**
     * Activity创建核心生命周期
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated before route injection and setContentView, so every init step
        // below can reach its views.
        binding = ActivityStorageOnlineReadBinding.inflate(LayoutInflater.from(this))
        // 路由依赖注入
        ARouter.getInstance().inject(this)
        setContentView(binding.root)
        // The init order matters: initWebView creates commonWebView, and initReadView hands it to
        // AgentWeb and to the refresh layout.
        hideStatusBar()

        // 执行初始化流程
        initFont()
        // Must come before initReadView; calling getSmartRefreshWebLayout or AgentWeb.setWebView
        // first would touch an uninitialized lateinit property.
        initWebView()
        initReadView()
        // Starts the asynchronous book load. The table, tool and play fragments appear only after
        // it succeeds.
        initView()
        // Called with no argument, so it takes the default declared on the overridden base method
        // and uses the saved background settings.
        initBookViewerBg()
        initObserve()
        // Padding depends on measured view size, so it is applied in a posted task after layout.
        initReaderPadding()
    }

    override fun onPause() {
        // Saves the book, including its progression slots, before the activity pauses.
        refreshBook()
        super.onPause()
    }

    /**
     * 初始化字体
     */
    private fun initFont() {
        // Fonts load only when the list is null or empty, so coming back to the screen does not
        // reload them.
        if (fontViewModel.fonts.value.isNullOrEmpty()) {
            fontViewModel.initFonts()
        }
    }

    /**
     * 初始化WebView阅读器核心
     */
    private fun initReadView() {
        // No URL is given to go(null). Chapter HTML is later pushed in with loadDataWithBaseURL
        // from loadNextHtml.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(binding.bookViewer, LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件
            .closeIndicator()
            .setWebView(commonWebView)
            .setWebLayout(getSmartRefreshWebLayout())
            .setWebChromeClient(WebChromeClient())
            .createAgentWeb()
            .ready()
            .go(null)

        // 配置WebView全量设置
        val settings = agentWeb?.agentWebSettings?.webSettings
        // cacheMode -1 is WebSettings.LOAD_DEFAULT, and textZoom 100 means no scaling.
        // defaultFontSize 20 is only a start value, since refreshFontSize replaces it with the
        // book's stored size.
        settings?.apply {
            //是否允许WebView使用File协议
            allowFileAccess = true
            //这个设置定义了WebView 是否支持viewport。如果此值设置为false，那么网页的布局宽度总是与WebView 控件宽度一致 LayoutAlgorithm.SINGLE_COLUMN ；反之布局宽度就只与网页本身有关。
            useWideViewPort = true
            //这个设置定义了WebView 是否使用预览模式加载界面。
            loadWithOverviewMode = true
            //设置WebView 是否允许执行JavaScript 脚本  根据业务的需要可开启
            javaScriptEnabled = true
            //设置WebView 是否使用localStorage. 开启HTML5的 localStorage缓存机制
            domStorageEnabled = true;
            //设置WebView 是否可以访问文件数据 注意: 此处的Content指 非本地Asset，Resource文件 而是其他应用包含的如ContentProvider.
            allowContentAccess = true;
            // 设置WebView是否允许通过file url加载的Javascript可以访问其他的源,包括其他的文件和http,https等其他的源
            allowFileAccessFromFileURLs = false;
            // 设置WebView是否允许通过file url加载的Javascript跨区域访问
            allowUniversalAccessFromFileURLs = false;
            // mixedContentMode: 混合内容加载模式
            //MIXED_CONTENT_ALWAYS_ALLOW: 允许从任何来源加载内容，即使起源是不安全的；
            //MIXED_CONTENT_NEVER_ALLOW: 不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
            //MIXED_CONTENT_COMPATIBILITY_MODE: WebView将尝试兼容现代Web浏览器的行为。有些内容可能是混合模式不被允许，其他类型的则会更新加载。
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
            //这个设置定义WebView是否开启缓存模式，默认 cacheMode: Int -1 默认加载模式
            //LOAD_CACHE_ONLY:不使用网络，只读取本地缓存数据
            //LOAD_DEFAULT:根据cache-control决定是否从网络上取数据。
            //LOAD_NO_CACHE:不使用缓存，只从网络获取数据。
            //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            cacheMode = -1
            //这个设置定义WebView是否开启本地DOM存储或Web SQL API
            databaseEnabled = true

            //是否支持Zoom缩放功能
            setSupportZoom(false)
            //是否显示WebView Zoom的缩放工具
            setBuiltInZoomControls(false)
            setDisplayZoomControls(false)
            //是否加载图片
            loadsImagesAutomatically = true
            //设置文本缩放大小
            textZoom = TEXT_ZOOM_SIZE
            //设置WebView是否使用js去打开浏览器新窗口
            javaScriptCanOpenWindowsAutomatically = true;
            //设置WebView 是否启用地理位置API
            setGeolocationEnabled(true);
            // 设置WebView是否支持多窗口，如果设置为true，主程序要实现onCreateWindow(WebView, boolean, boolean, Message)
            setSupportMultipleWindows(false);
            //设置保存表单数据
            setSaveFormData(true);
            //设置默认字体大小
            defaultFontSize = 20
        }

        // 添加JS交互接口
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", agentWebInterface)

        // 背景透明处理
        agentWeb?.webCreator?.webView?.setBackgroundColor(Color.argb(0, 0, 0, 0))
        (agentWeb?.webCreator?.webView?.parent?.parent as View).setBackgroundColor(Color.argb(0, 0, 0, 0))
    }

    /**
     * 初始化页面核心数据
     */
    private fun initView() {
        // Only type 0 has a working load path here.
        when (type) {
            //在线书籍
            0 -> {
                // The first lambda runs when the request starts and shows a loading mask. The
                // trailing lambda gets the result and always dismisses the mask first.
                onlineViewModel.getOnlineNovelWithChapter(bookMD5, prefix,
                    {
                        MaskUtil.showMaskDialog("加载章节信息", this)
                    }) { result ->
                    MaskUtil.dismissMaskDialog()
                    when (result) {
                        is RequestSuccess -> {
                            // The double-bang throws if a success result carries null data.
                            onlineViewModel.online = result.data!!
                            onlineViewModel.online?.onlineBook?.let {
                                // Runs only when onlineBook is non-null. The font size is applied
                                // before initToc so that the first render already uses the stored
                                // size, and initFragment is called with true to add the tool and
                                // play panels.
                                refreshFontSize()
                                initToc()
                                initFragment(true)
                            }
                        }

                        is RequestError -> {
                            // The mask is already dismissed, so the user sees only the error
                            // message.
                            Toast.makeText(this, result.message.toString(), Toast.LENGTH_LONG)
                                .show()
                        }

                        else -> {}
                    }
                }
            }

            // Type 1 leaves the screen empty; no content or fragments are loaded.
            1 -> {}

            else -> {
                // Covers every type other than 0 and 1.
                MaskUtil.showMaskDialog("书籍类型错误", this)
            }
        }
    }

    /**
     * 初始化阅读器内边距
     */
    private fun initReaderPadding() {
        binding.bookViewer.apply {
            post {
                // Posting defers this until bookViewer has been measured; before layout its width
                // and height are 0, which would give zero padding.
                setBookViewerPadding()
            }
        }
    }

    /**
     * 初始化阅读器背景
     */
    override fun initBookViewerBg(imageUri: Uri?) {
        // A null URI means the background is rebuilt from the saved UserUsageConfig settings. A
        // non-null URI shows that image directly.
        if (imageUri == null) {
            // 使用已保存的背景配置
            if (UserUsageConfig.readBgCurrentColorPosition == BG_READER_TOOL_CUSTOM_BG_INDEX) {
                // The same path that insertImageElementToBg copies a picked image into.
                val imagePath = "${FileConfig.epubDir}background"
                // If the custom image file is missing, the method returns and the current
                // background stays unchanged.
                if (!File(imagePath).exists()) {
                    return
                }
                // The file's last-modified time is used as the Glide cache key. When a new picture
                // overwrites the same path, the key changes and the old cached drawable is not
                // reused.
                Glide.with(this).asDrawable().load(imagePath)
                    .signature(ObjectKey(File(imagePath).lastModified()))
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable, transition: Transition<in Drawable?>?
                        ) {
                            binding.bookViewer.background = resource
                        }

                        // Left empty: the drawable already set as the background is kept.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            } else {
                // The image background is cleared first, so the plain color is not hidden behind a
                // previous picture.
                binding.bookViewer.background = null
                // The saved position is used as an index into readBgColors. It must be a valid
                // index there whenever it is not the custom-image index.
                val bgColor = UserUsageConfig.readBgColors[UserUsageConfig.readBgCurrentColorPosition]
                binding.bookViewer.setBackgroundColor(bgColor)
            }
        } else {
            // 自定义图片背景
            Glide.with(this).asDrawable().load(imageUri).into(object : CustomTarget<Drawable>() {
                // Loads the picked URI without a signature, since each URI is shown once here
                // rather than read back from the fixed background path.
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable?>?
                ) {
                    binding.bookViewer.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    /**
     * LiveData数据监听
     */
    private fun initObserve() {
        // Reacts to the speech panel's visibility state.
        playViewModel.showPlay.observe(this) { type ->
            when (type) {
                // Both show states make the container visible and ask the view model for the
                // current chapter's sentences, so speech can start.
                VisibleState.SHOW, VisibleState.SHOW_NO_ANIMATION -> {
                    binding.playContainer.visibility = android.view.View.VISIBLE
                    onlineViewModel.getNovelChapterSentences(
                        RefreshOnlineNovelSentences(this@OnlineReadActivity)
                    )
                }

                // Both hide states stop speech, mark playback as stopped and remove the container
                // from layout.
                VisibleState.HIDE, VisibleState.HIDE_NO_ANIMATION -> {
                    SpeechUtils.stopTTS()
                    playViewModel.setPlaying(false)
                    binding.playContainer.visibility = android.view.View.GONE
                }

                else -> {}
            }
        }

        // Re-applies the chosen font to the WebView on every change, including the first value
        // delivered when observation starts.
        fontViewModel.currentFont.observe(this) { font ->
            commonWebView.changeFont(font, true)
        }
    }

    /**
     * 打开相册
     */
    private fun openAlbum(isToBg: Boolean) {
        // The picker opens only after the images permission check passes. Its result arrives in
        // selectImageToBg.
        PermissionRequesterUtils.checkImagesManagerPermission(
            this,
            permissionRequester,
            supportFragmentManager
        ) {
            selectImageToBg.launch(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            )
        }
    }

    /**
     * 设置阅读背景图片
     */
    private fun insertImageElementToBg(uri: Uri) {
        // Image checking and file copying run on the IO dispatcher. Only the result message is
        // sent back to the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // The copy and the index update run only when this check returns false. The same
            // status is passed on to showImageInsertResult.
            val status = ImageUtils.checkImageDamage(uri, this@OnlineReadActivity)
            if (!status) {
                // use closes the input stream after the copy, including when the copy throws.
                contentResolver.openInputStream(uri).use { stream ->
                    FileUtils().copyFile(
                        stream,
                        "${FileConfig.epubDir}background"
                    )
                }
                // Marks the custom-image entry as the current background choice, so the
                // saved-config branch of initBookViewerBg loads the copied file.
                CommonHelper.setToolTypeCurrentIndex(
                    BG_READER_TOOL_CUSTOM_BG_INDEX,
                    ToolType.BG_READER_TOOL
                )
            }
            // Showing the result touches UI, so it switches to the main dispatcher.
            withContext(Dispatchers.Main) {
                showImageInsertResult(status, this@OnlineReadActivity, this@OnlineReadActivity, uri)
            }
        }
    }

    /**
     * 设置阅读器内边距
     */
    private fun setBookViewerPadding() {
        // Each side is a fraction of the view: start and end use a quarter of the width, top and
        // bottom a third of the height. For example, width 1080 with a factor of 0.1 gives 1080 /
        // 4 = 270, then 270 × 0.1 = 27 px. The width is divided as an integer first, so 1083 / 4
        // also gives 270.
        val readerStartPadding: Int =
            (binding.bookViewer.width / 4 * UserUsageConfig.readerStartPadding).toInt()
        val readerTopPadding: Int =
            (binding.bookViewer.height / 3 * UserUsageConfig.readerTopPadding).toInt()
        val readerEndPadding: Int =
            (binding.bookViewer.width / 4 * UserUsageConfig.readerEndPadding).toInt()
        val readerBottomPadding: Int =
            (binding.bookViewer.height / 3 * UserUsageConfig.readerBottomPadding).toInt()
        binding.bookViewer.setPadding(
            readerStartPadding, readerTopPadding,
            readerEndPadding, readerBottomPadding
        )
    }

    /**
     * 初始化WebView
     */
    private fun initWebView() {
        // The WebView is created in code to fill its parent, then wrapped by AgentWeb and the
        // refresh layout.
        commonWebView = CommonWebView(this)
        commonWebView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // All three scroll callbacks store the new vertical offset t in progression slot 2. That
        // list must therefore hold at least three entries, or set throws.
        commonWebView.scrollChangeListener = (object : Callback.OnScrollChangeListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                onlineViewModel.book?.progression?.set(
                    2,
                    t
                )
            }

            override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
                onlineViewModel.book?.progression?.set(
                    2,
                    t
                )
            }

            override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
                onlineViewModel.book?.progression?.set(
                    2,
                    t
                )
            }

        })
        // Only a right swipe and a tap are handled; the other directions are ignored.
        commonWebView.touchEventListener = (object : Callback.OnTouchEventListener {
            override fun scrollTop(ev: MotionEvent) {
            }

            override fun scrollBottom(ev: MotionEvent) {
            }

            override fun scrollLeft(ev: MotionEvent) {
            }

            override fun scrollRight(ev: MotionEvent) {
                // A right swipe opens the table of contents.
                onlineViewModel.switchTableVisibility(VisibleState.SHOW)
            }

            override fun onClick(ev: MotionEvent) {
                // A tap closes the topmost open panel or, if none is open, shows the tool bar.
                closeUpperLevel()
            }
        })
    }

    /**
     * 初始化上拉下拉刷新布局
     */
    private fun getSmartRefreshWebLayout(): SmartRefreshWebLayout {
        // 刷新回调，作为上一页翻页
        val onRefreshCallback: (SpringView) -> Unit = { springView ->
            if (onlineViewModel.online == null) {
                // The spring view is finished on every early exit, so the pull animation does not
                // stay stuck open.
                Toast.makeText(this@OnlineReadActivity, "请等待加载完成后翻页", Toast.LENGTH_SHORT).show()
                springView.onFinishFreshAndLoad()
            } else if (getCurrentChapterIndex() == 0) {
                // Index 0 is the first chapter, so there is nothing above it.
                Toast.makeText(this@OnlineReadActivity, "已经到顶啦", Toast.LENGTH_SHORT).show()
                springView.onFinishFreshAndLoad()
            } else {
                onlineViewModel.run {
                    // The index is decremented before currentChapter is read, so that getter
                    // returns the previous chapter. isScrollUp is true, so the page is scrolled to
                    // its bottom after loading and reading continues upward.
                    currentChapterIndex -= 1
                    val chapter = currentChapter
                    loadContent(chapter, true, true, FinishOnlineRefreshOnPrevChapter(springView))
                }
            }
        }

        // 加载更多回调，作为下一页翻页
        val onLoadMoreCallback: (SpringView) -> Unit = { springView ->
            if (onlineViewModel.online == null) {
                // Same guard as the pull-down path: no book yet means no paging.
                Toast.makeText(this@OnlineReadActivity, "请等待加载完成后翻页", Toast.LENGTH_SHORT).show()
                springView.onFinishFreshAndLoad()
            } else if (onlineViewModel.isLastChapter) {
                // isLastChapter stops a forward move past the end of the chapter list.
                Toast.makeText(this@OnlineReadActivity, "已经到底啦", Toast.LENGTH_SHORT).show()
                springView.onFinishFreshAndLoad()
            } else {
                onlineViewModel.run {
                    // The index is incremented before currentChapter is read. isScrollUp keeps its
                    // default of false, so the next chapter opens at the top.
                    currentChapterIndex += 1
                    val chapter = currentChapter
                    loadContent(chapter, true,
                        onEnd = FinishOnlineRefreshOnNextChapter(springView)
                    )
                }
            }
        }

        // 创建SmartRefreshWebLayout实例
        if (smartRefreshWebLayout == null) {
            // Created only once, together with the previous-page and next-page callbacks above.
            smartRefreshWebLayout = SmartRefreshWebLayout(
                this,
                commonWebView,
                onRefreshCallback,
                onLoadMoreCallback,
                true,
            )
        }

        // Never null here, because the block above fills it when it is empty.
        return smartRefreshWebLayout!!
    }

    /**
     * 加载当前章节内容
     */
    private fun initToc() {
        // freshCurrentPagePosition is false, so loadNextHtml restores the saved
        // currentWebViewPosition instead of resetting to the top.
        loadContent(onlineViewModel.currentChapter, false)
    }

    /**
     * 初始化Fragment组件
     */
    private fun initFragment(isNovel: Boolean) {
        // 目录面板Fragment
        onlineTableFragment =
            ARouter.getInstance().build("/core/reader/online/table").navigation() as OnlineTableFragment
        // Picking a chapter in the table sets the index from that chapter before loading it,
        // keeping index-based paging in step.
        onlineTableFragment?.let {
            // 设置章节加载回调
            it.loadChapterCallback = { chapter ->
                onlineViewModel.run {
                    currentChapterIndex = getChapterIndexByChapter(chapter)
                    loadContent(chapter)
                }
            }
        }

        // 加载目录Fragment
        onlineTableFragment?.let {
            // commitNow attaches the fragment synchronously, before the tool and play fragments
            // are added.
            supportFragmentManager.beginTransaction()
                .replace(binding.tableOfContents.id, it)
                .commitNow()
        }

        // 小说阅读专属Fragment（工具面板+播放面板）
        if (isNovel) {
            // 底部工具面板
            onlineToolFragment =
                ARouter.getInstance().build("/core/reader/online/tool").navigation() as OnlineToolFragment
            // Each tool action calls back into this activity, because the WebView, background and
            // padding are owned here.
            onlineToolFragment?.let {
                // 设置各类事件回调
                it.ttsSelectedCallback = {
                    playViewModel.switchPlayVisibility(VisibleState.SHOW_NO_ANIMATION)
                }

                // Permission is checked first; the chosen image ends up in insertImageElementToBg.
                it.openAlbumCallback = {
                    openAlbum(true)
                }

                it.paperClickCallback = { paper ->
                    setPaperAsBackground(paper)
                }

                // The tool panel's colors are refreshed before the reader background is rebuilt
                // from the saved settings.
                it.refreshBgCallback = {
                    onlineToolFragment?.refreshBgColor()
                    initBookViewerBg()
                }

                // Re-reads the padding factors from UserUsageConfig and applies them at once.
                it.refreshPaddingCallback = {
                    setBookViewerPadding()
                }

                // Reloads the current WebView page as it is, without rebuilding the chapter
                // document.
                it.webViewReloadCallback = {
                    agentWeb?.webCreator?.webView?.reload()
                }

                // The online record, which carries fontSize, is saved before the new size is
                // applied to the WebView settings.
                it.fontSizeReloadCallback = {
                    refreshOnline()
                    refreshFontSize()
                }
            }

            // 加载工具Fragment
            onlineToolFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.tool_bar, it)
                    .commitNow()
            }

            // TTS播放面板
            onlinePlayFragment =
                ARouter.getInstance().build("/core/reader/online/play").navigation() as OnlinePlayFragment
            // The rewind and forward buttons move one whole chapter and then refresh the sentences
            // that are read aloud.
            onlinePlayFragment?.apply {
                // 快退按钮回调
                rewindCallback = {
                    if (getCurrentChapterIndex() == 0) {
                        // At chapter 0 there is no earlier chapter to move to.
                        Toast.makeText(this@OnlineReadActivity, "前面没有更多章节啦", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        onlineViewModel.apply {
                            // The index is decremented before currentChapter is read, as in the
                            // pull-down path.
                            currentChapterIndex -= 1
                            loadContent(currentChapter, onEnd = RefreshCurrentOnlineChapterSentences(this@OnlineReadActivity))
                        }
                    }
                }

                // 快进按钮回调
                forwardCallback = {
                    if (onlineViewModel.currentChapterIndex == onlineViewModel.onlineNovel.chapterList.lastIndex) {
                        // The forward check compares the index with chapterList.lastIndex; with 10
                        // chapters it stops at index 9.
                        Toast.makeText(this@OnlineReadActivity, "后面没有更多章节啦", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        onlineViewModel.apply {
                            // The chapter is read after the increment and passed to the end
                            // callback, so sentences are built for the chapter that was just
                            // loaded.
                            currentChapterIndex += 1
                            val chapter = currentChapter
                            loadContent(chapter, onEnd = RefreshOnlineChapterSentences(chapter, this@OnlineReadActivity))
                        }
                    }
                }
            }

            // 加载播放Fragment
            onlinePlayFragment?.let {
                // The play panel goes into play_container, whose visibility the showPlay observer
                // controls.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.play_container, it)
                    .commitNow()
            }
        }
    }

    /**
     * 通用加载章节内容方法
     */
    private fun loadContent(
        chapter: OnlineChapter,
        freshCurrentPagePosition: Boolean = true,
        isScrollUp: Boolean = false,
        onEnd: (() -> Unit)? = null
    ) {
        // Nothing runs when the request starts. The chapter and both scroll flags are passed on to
        // the loaded-content callback together with onEnd.
        onlineViewModel.getOnlineBookContent(chapter,
            NoOpLoadStart,
            OnlineChapterContentLoaded(chapter, this, freshCurrentPagePosition, isScrollUp, onEnd))
    }

    /**
     * 加载下一页HTML内容（WebView渲染核心）
     */
    internal fun loadNextHtml(freshCurrentPagePosition: Boolean = true, isScrollUp: Boolean = false) {
        // The view model's document is changed in place: the body's children move into one new
        // div, then scripts and stylesheets are appended after it.
        val doc = onlineViewModel.contentDocument
        // If no font is selected, the style becomes an empty font-family, so the page's own CSS
        // decides the font.
        val fontFamily = fontViewModel.currentFont.value?.fontFamily ?: ""
        // jsoup reparents the appended children, so after this the body holds only this wrapper
        // followed by the added tags.
        val divElement = Element("div")
            .id("daan-novel-content")
            .attr("style", "font-family:$fontFamily;")
            .appendChildren(doc.body().children())
        doc.body().appendChild(divElement)

        // 加载HTML所需静态资源
        for (script in CommonHelper.jsList) {
            // Each entry in CommonHelper.jsList becomes a script tag pointing into the app's
            // assets.
            Element(TagName.SCRIPT.tag)
                .attr("type", AttributeValue.SCRIPT)
                .attr("src", "file:///android_asset/$script")
                .addClass("answer-expand")
                .appendTo(doc.body())
        }

        // Each stylesheet in cssList is linked from the assets in the same way.
        for (css in CommonHelper.cssList) {
            Element(TagName.LINK.tag)
                .attr("rel", "stylesheet")
                .attr("type", AttributeValue.CSS)
                .attr("href", "file:///android_asset/$css")
                .addClass("answer-expand")
                .appendTo(doc.body())
        }

        // The current timestamp in the query string makes each render request font.css again, so a
        // font change is not hidden by a cached copy.
        Element(TagName.LINK.tag)
            .id("daan-css-font")
            .attr("rel", "stylesheet")
            .attr("type", AttributeValue.CSS)
            .attr("href", "file://${FileConfig.filesDir}font.css?v=${System.currentTimeMillis()}")
            .addClass("answer-expand")
            .appendTo(doc.head())

        // Progression slot 0 records the chapter index, and refreshBook at the end saves it.
        onlineViewModel.book?.progression?.set(0, onlineViewModel.currentChapterIndex)

        // 渲染WebView内容
        when {
            // Three outcomes: a previous-chapter load scrolls to the bottom, a fresh load starts
            // at the top, and the restore path returns to the saved offset.
            freshCurrentPagePosition -> {
                when {
                    isScrollUp -> {
                        agentWeb?.urlLoader?.loadDataWithBaseURL(
                            "file:///android_asset/", doc.html(), MimeUtils.MimeType.HTML.mime, Charsets.UTF_8.name(), null
                        )
                        // The 50 ms delay gives the new page time to load before the script runs.
                        agentWeb?.webCreator?.webView?.postDelayed({
                            loadNextHtmlScrollToBottom()
                        }, 50)
                    }

                    else -> {
                        // The offset is reset to 0 in both the view model and progression slot 2
                        // before loading.
                        onlineViewModel.currentWebViewPosition = 0
                        onlineViewModel.book?.progression?.set(2, onlineViewModel.currentWebViewPosition)
                        agentWeb?.urlLoader?.loadDataWithBaseURL(
                            "file:///android_asset/", doc.html(), MimeUtils.MimeType.HTML.mime, Charsets.UTF_8.name(), null
                        )
                        // Set right away, since a fresh chapter always starts at offset 0.
                        agentWeb?.webCreator?.webView?.scrollY = onlineViewModel.currentWebViewPosition
                    }
                }
            }

            else -> {
                // Used by the first chapter load from initToc.
                agentWeb?.urlLoader?.loadDataWithBaseURL(
                    "file:///android_asset/", doc.html(), MimeUtils.MimeType.HTML.mime, Charsets.UTF_8.name(), null
                )
                agentWeb?.webCreator?.webView?.postDelayed({
                    // The saved offset is applied 50 ms after loading, once the page has content
                    // to scroll.
                    agentWeb?.webCreator?.webView?.scrollY = onlineViewModel.currentWebViewPosition
                }, 50)
            }
        }

        // Saves the updated progression on the IO dispatcher after every render.
        refreshBook()
    }

    /**
     * WebView滚动到底部
     */
    private fun loadNextHtmlScrollToBottom() {
        // The script first checks that window.pageManager.scrollToBottom exists, so a page without
        // it ignores the call.
        agentWeb?.webCreator?.webView?.evaluateJavascript(
            "javascript:if(window.pageManager && window.pageManager.scrollToBottom) { window.pageManager.scrollToBottom(); }",
            null
        )
    }

    /**
     * 关闭上层级页面/面板（Back键优先处理）
     */
    private fun closeUpperLevel(): Boolean {
        // Panels close in priority order: table, then speech, then tool bar. Each branch closes
        // one and returns true.
        if (onlineViewModel.showTable.value == VisibleState.SHOW || onlineViewModel.showTable.value == VisibleState.SHOW_NO_ANIMATION) {
            onlineViewModel.switchTableVisibility(VisibleState.HIDE)
            return true
        }

        if (playViewModel.showPlay.value == VisibleState.SHOW || playViewModel.showPlay.value == VisibleState.SHOW_NO_ANIMATION) {
            playViewModel.switchPlayVisibility(VisibleState.HIDE)
            return true
        }

        if (toolViewModel.showBaseTool.value == VisibleState.SHOW || toolViewModel.showBaseTool.value == VisibleState.SHOW_NO_ANIMATION) {
            // Hides the tool bar only when showBaseTool is in a show state.
            toolViewModel.switchAcrToolVisibility(VisibleState.HIDE)
            return true
        }

        // With nothing open, the tool bar is shown and false is returned, so the back key goes on
        // to the leave-screen logic.
        toolViewModel.switchAcrToolVisibility(VisibleState.SHOW)
        return false
    }

    /**
     * 保存在线书籍信息至数据库
     */
    private fun refreshOnline() {
        // The online record is saved on the IO dispatcher; nothing happens if it is null.
        lifecycleScope.launch(Dispatchers.IO) {
            onlineViewModel.online?.apply {
                BookDatabase.database.onlineDao().insertOnlineList(listOf(this))
            }
        }
    }

    /**
     * 刷新书籍信息
     */
    private fun refreshBook() {
        // Writes the whole book record, including its progression list, on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            onlineViewModel.book?.apply {
                BookDatabase.database.bookDao().insertBookList(listOf(this))
            }
        }
    }

    /**
     * 刷新字体大小
     */
    private fun refreshFontSize() {
        // Falls back to 20, the same start value set in initReadView, when there is no online
        // record.
        agentWeb?.agentWebSettings?.webSettings?.defaultFontSize =
            onlineViewModel.online?.fontSize ?: 20
    }

    /**
     * 获取当前章节索引
     */
    private fun getCurrentChapterIndex() = onlineViewModel.currentChapterIndex

    /**
     * 系统按键监听
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is intercepted; every other key goes to the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A back press that closed a panel is consumed and does not leave the screen.
                if (closeUpperLevel()) {
                    return true
                }

                // A book that exists and is not marked for deletion leaves normally. Otherwise the
                // user is asked whether to add it to the shelf.
                val book = onlineViewModel.book
                if (book != null && book.operate.type != OperateType.DELETE) {
                    return super.onKeyDown(keyCode, event)
                }

                // The dialog is cancelable, and both buttons use anti-shake listeners so a double
                // tap does not run them twice.
                val builder = AlertDialog.Builder()
                builder.setIsCancelable(true)
                builder.setMsg("是否将本书加入书架？")
                builder.setNegativeBtn(
                    "下次再说",
                    AntiShakeClickListener { finish() }
                )
                builder.setPositiveBtn(
                    "立即加入",
                    AntiShakeClickListener {
                        // Imports the online record with the current chapter index. Nothing is
                        // imported if online is null.
                        finish()
                        onlineViewModel.online?.let { online ->
                            importBookViewModel.importOnlineNovel(
                                online, getCurrentChapterIndex(), OnlineNovelImportResult(this))
                        }
                    })
                // Returning true consumes the back press; the screen closes only through a dialog
                // button.
                builder.build().show(supportFragmentManager, null)
                return true
            }

            else -> {
                // Non-back keys use the default key handling.
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Agent交互接口
     */
    private val agentWebInterface = AgentWebInterface()
}
