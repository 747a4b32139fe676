/*
 * Shows a crawled book chapter by chapter. The router injects the book and its book source, the
 * chapter list is fetched through CrawlViewModel, and each chapter's HTML document is shown in a
 * configured web view inside a pull-to-refresh layout. Pulling at the page edges, picking a
 * chapter in the table fragment, and the play fragment's rewind and forward buttons all change
 * currentChapterIndex and then call loadContent, whose callback leads to loadNextHtml to clean,
 * decorate and load the document. The chapter index and scroll offset are written into the book's
 * progression and saved to the database after each load and on pause. initWebView must run before
 * initReadView, because initReadView hands commonWebView to AgentWeb.
 */
package com.drabelix.reader.ui.core

import com.alibaba.android.arouter.facade.annotation.Route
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

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.entities.CrawlChapter
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityStorageCrawlReadBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.parser.html.AttributeValue
import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.common.agentweb.AgentWebInterface
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.common.agentweb.webLayout.SmartRefreshWebLayout
import com.drabelix.reader.ui.core.enumType.BG_READER_TOOL_CUSTOM_BG_INDEX
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.fragment.CrawlPlayFragment
import com.drabelix.reader.ui.core.fragment.CrawlTableFragment
import com.drabelix.reader.ui.core.fragment.CrawlToolFragment
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.ui.core.viewModel.CrawlViewModel
import com.drabelix.reader.ui.core.viewModel.FontViewModel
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Element
import org.jsoup.safety.Cleaner
import org.jsoup.safety.Safelist

import timber.log.Timber

/**
 * The Autowired fields below are filled from the extras of a navigation to this path, by the
 * inject call in onCreate.
 */
@Route(path = "/core/reader/crawl")
class CrawlReadActivity : CoreCommonActivity() {

    companion object {
        /**
         * Text zoom percentage, applied once in initReadView. It lives in the companion object, so
         * it is shared by every instance, and nothing here changes it.
         */
        private var TEXT_ZOOM_SIZE = 100
    }

    /**
     * Stays null until initReadView builds it. Every later use goes through safe calls, so any
     * load or reload requested before then is skipped without an error.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * Created in initWebView and passed to AgentWeb in initReadView. Because it is lateinit,
     * touching it before initWebView throws.
     */
    private lateinit var commonWebView: CommonWebView
    lateinit var binding: ActivityStorageCrawlReadBinding

    /**
     * Filled by ARouter.inject in onCreate. The default instance remains only if the navigation
     * carried no such extra. initReadView copies it into crawlViewModel.
     */
    @JvmField
    @Autowired
    var crawlBook: CrawlBook = CrawlBook()

    @JvmField
    @Autowired
    var bookSource: BookSource = BookSource()

    /**
     * The three fragments are created in initFragment, and only after the chapter list loads
     * successfully. The tool and play fragments exist only when isNovel is true.
     */
    private var crawlTableFragment: CrawlTableFragment? = null
    private var crawlToolFragment: CrawlToolFragment? = null
    var crawlPlayFragment: CrawlPlayFragment? = null

    internal val crawlViewModel: CrawlViewModel by viewModels()
    private val toolViewModel: ToolViewModel by viewModels()
    private val fontViewModel: FontViewModel by viewModels()
    private val importBookViewModel: ImportBookViewModel by viewModels()

    /**
     * Read-only view of the index kept in the view model. Every write goes directly to
     * crawlViewModel.currentChapterIndex, so the two can never disagree.
     */
    private val currentChapterIndex
        get() = crawlViewModel.currentChapterIndex

    private fun initFont() {
        // Fonts are loaded once per view model lifetime. A non-empty list means an earlier call
        // already loaded them.
        if (fontViewModel.fonts.value.isNullOrEmpty()) {
            fontViewModel.initFonts()
        }
    }

    /**
     * Used by openAlbum to gate the gallery picker behind the image permission check.
     */
    private val permissionRequester: PermissionRequester = PermissionRequester(this)

    private var smartRefreshWebLayout: SmartRefreshWebLayout? = null

    /**
     * Activity result launchers must be registered before the activity is started, so this one is
     * registered as a field. A cancelled pick returns no data URI, and then nothing happens.
     */
    private val selectImageToBg =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it.data?.data?.let { uri ->
                insertImageElementToBg(uri)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageCrawlReadBinding.inflate(LayoutInflater.from(this))
        // Injection must happen before initReadView copies crawlBook and bookSource into the view
        // model; otherwise the default empty instances would be used.
        ARouter.getInstance().inject(this)
        setContentView(binding.root)
        hideStatusBar()
        initFont()
        // initWebView creates commonWebView, which initReadView needs. initView starts the chapter
        // fetch, whose callback loads content through agentWeb, so these three calls must stay in
        // this order.
        initWebView()
        initReadView()
        initView()
        initBookViewerBg()
        initObserve()
        initReaderPadding()
    }

    override fun onPause() {
        // Saves the book's progression before the screen leaves the foreground. The write runs on
        // the IO dispatcher inside lifecycleScope.
        refreshBook()
        super.onPause()
    }

    private fun initReadView() {
        crawlViewModel.crawlBook = crawlBook
        Timber.d("封面地址:${crawlViewModel.crawlBook.coverUrl}")
        crawlViewModel.bookSource = bookSource
        // The web view fills bookViewer, wrapped by the cached refresh layout. go(null) opens no
        // URL, because chapter HTML is later loaded through loadDataWithBaseURL.
        val web = AgentWeb.with(this)
            .setAgentWebParent(
                binding.bookViewer,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams
                        .MATCH_PARENT,
                    ViewGroup.LayoutParams
                        .MATCH_PARENT
                )
            )
            .closeIndicator()
            .setWebView(commonWebView)
            .setWebLayout(getSmartRefreshWebLayout())
            .setWebChromeClient(WebChromeClient())
            .createAgentWeb()
            .ready()
            .go(null)
        web.agentWebSettings.webSettings.allowFileAccess = true
        //设置 自适应屏幕，两者合用
        web.agentWebSettings.webSettings.useWideViewPort =
            true //将图片调整到适合webview的大小
        web.agentWebSettings.webSettings.loadWithOverviewMode =
            true // 缩放至屏幕的大小
        web.agentWebSettings.webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        web.agentWebSettings.webSettings.javaScriptEnabled = true
        web.agentWebSettings.webSettings.domStorageEnabled = true //开启本地DOM存储
        web.agentWebSettings.webSettings.allowContentAccess = true
        web.agentWebSettings.webSettings.allowFileAccessFromFileURLs = true //允许JS中可以访问文件
        web.agentWebSettings.webSettings.allowUniversalAccessFromFileURLs = false
        web.agentWebSettings.webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        web.agentWebSettings.webSettings.databaseEnabled = true
        //缩放操作
        //支持缩放，默认为true。是下面那个的前提。
        web.agentWebSettings.webSettings.setSupportZoom(false)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        web.agentWebSettings.webSettings.builtInZoomControls = false
        //隐藏原生的缩放控件
        web.agentWebSettings.webSettings.displayZoomControls = false
        web.agentWebSettings.webSettings.loadsImagesAutomatically = true
        // textZoom is a percentage, so 100 leaves text unscaled. Text size is then governed by
        // defaultFontSize, which refreshFontSize overrides with the book's own size.
        web.agentWebSettings.webSettings.textZoom = TEXT_ZOOM_SIZE
        web.agentWebSettings.webSettings.javaScriptCanOpenWindowsAutomatically = true
        web.agentWebSettings.webSettings.setGeolocationEnabled(true)
        web.agentWebSettings.webSettings.setSupportMultipleWindows(false)
        web.agentWebSettings.webSettings.setSaveFormData(true)
        web.agentWebSettings.webSettings.defaultFontSize = 48
        // Exposes agentWebInterface to page scripts as window.android. The property is initialized
        // at construction, before onCreate runs, so it is ready here even though it is declared
        // further down.
        web.jsInterfaceHolder.addJavaObject("android", agentWebInterface)
        // The web view and its grandparent are made transparent so the background that
        // initBookViewerBg sets on bookViewer shows through.
        web.webCreator.webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        (web.webCreator.webView.parent.parent as View).setBackgroundColor(Color.argb(0, 0, 0, 0))
        agentWeb = web
    }

    private fun initView() {
        // The first lambda runs at the start of the fetch to show a mask dialog. On success the
        // mask is dismissed through DismissMaskDialog, passed as onEnd. On error it is dismissed
        // directly and the error message is toasted.
        crawlViewModel.getChapterList({
            MaskUtil.showMaskDialog("加载章节信息", this)
        }) { result: OptionResult<List<CrawlChapter>> ->
            if (result is OptionSuccess) {
                // The !! assumes a success always carries data; a null here would throw.
                crawlViewModel.chapterList = result.data!!
                refreshFontSize()
                // Passing freshCurrentPagePosition = false keeps the saved currentWebViewPosition,
                // which loadNextHtml restores after a 50 ms delay, so reading resumes where it
                // stopped.
                loadContent(
                    crawlViewModel.currentChapter,
                    freshCurrentPagePosition = false,
                    isScrollUp = false,
                    DismissMaskDialog
                )
                // The side fragments are attached only after the first successful list load, so
                // they never exist when loading fails.
                initFragment(true)
            } else if (result is OptionError) {
                MaskUtil.dismissMaskDialog()
                Toast.makeText(this, result.message.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun initReaderPadding() {
        // post defers the call until after layout, so bookViewer's width and height are no longer
        // zero when the padding is computed.
        binding.bookViewer.post {
            setBookViewerPadding()
        }
    }

    /**
     * A null uri redraws the background from saved config. A non-null uri shows the freshly picked
     * image directly, without reading the copied file.
     */
    override fun initBookViewerBg(uri: Uri?) {
        if (uri == null) {
            if (UserUsageConfig.readBgCurrentColorPosition == BG_READER_TOOL_CUSTOM_BG_INDEX) {
                // The custom background is the file that insertImageElementToBg copies. If the
                // file is missing, the method returns and the current background stays.
                val path = FileConfig.epubDir + "background"
                if (!File(path).exists()) return
                // The cache signature is the file's last-modified time. Replacing the picture at
                // the same path therefore bypasses Glide's cached copy.
                Glide.with(this)
                    .asDrawable()
                    .load(path)
                    .signature(
                        ObjectKey(
                            File(path).lastModified()
                        )
                    )
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            binding.bookViewer.background = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            //缓存被清除时调用
                        }
                    })
            } else {
                // A preset colour: readBgCurrentColorPosition indexes into readBgColors, so it
                // must lie within that list's range.
                binding.bookViewer.background = null
                val color =
                    UserUsageConfig.readBgColors[UserUsageConfig.readBgCurrentColorPosition]
                binding.bookViewer.setBackgroundColor(color)
            }
        } else {
            Glide.with(this)
                .asDrawable()
                .load(uri)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        binding.bookViewer.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        //缓存被清除时调用
                    }
                })
        }
    }

    private fun initObserve() {
        // Both SHOW states show the play container and fetch the chapter's sentences for speech.
        // Both HIDE states stop TTS, clear the playing flag and remove the container from layout.
        // Any other state is ignored.
        playViewModel.showPlay.observe(this, { state ->
            when (state) {
                VisibleState.SHOW, VisibleState.SHOW_NO_ANIMATION -> {
                    binding.playContainer.visibility = View.VISIBLE
                    crawlViewModel.getNovelChapterSentences(RefreshNovelSentences(this))
                }
                VisibleState.HIDE, VisibleState.HIDE_NO_ANIMATION -> {
                    SpeechUtils.stopTTS()
                    playViewModel.setPlaying(false)
                    binding.playContainer.visibility = View.GONE
                }
                else -> {
                }
            }
        })

        // Font changes are pushed into the page already shown. loadNextHtml also writes the
        // current font into the content div for later chapters.
        fontViewModel.currentFont.observe(this) {
            commonWebView.changeFont(it, true)
        }
    }

    private fun openAlbum(isToBg: Boolean) {
        // The picker launches only after the permission check passes, and its result arrives in
        // selectImageToBg.
        PermissionRequesterUtils.checkImagesManagerPermission(this, permissionRequester, supportFragmentManager) {
            selectImageToBg.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        }
    }

    /**
     * 将所选图片保存为阅读背景
     */
    private fun insertImageElementToBg(
        src: Uri
    ) {
        // The damage check and file copy run on IO. Only the result display switches back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val status = ImageUtils.checkImageDamage(src, this@CrawlReadActivity)
            // The picture is copied, and the custom background index selected, only when
            // checkImageDamage returns false. insertImageResult still receives the status in both
            // cases.
            if (status.not()) {
                // use closes the input stream after the copy, even if the copy throws.
                contentResolver.openInputStream(src).use {
                    FileUtils().copyFile(it, FileConfig.epubDir + "background")
                }
                // Marks the custom entry as the chosen background, so a later
                // initBookViewerBg(null) loads the copied file.
                CommonHelper.setToolTypeCurrentIndex(
                    BG_READER_TOOL_CUSTOM_BG_INDEX, ToolType.BG_READER_TOOL
                )
            }
            withContext(
                Dispatchers.Main) { insertImageResult(
                    status, this@CrawlReadActivity, this@CrawlReadActivity, src
                )
            }
        }

    }

    /**
     * Each side's padding is a quarter of the width, or a third of the height, times its config
     * factor. Example: a 1080 px wide viewer with readerStartPadding 1 gets 270 px. The integer
     * division happens first, so 1081 px also gives 270.
     */
    private fun setBookViewerPadding() {
        val startPadding: Int =
            (binding.bookViewer.width / 4 * UserUsageConfig.readerStartPadding).toInt()
        val topPadding: Int =
            (binding.bookViewer.height / 3 * UserUsageConfig.readerTopPadding).toInt()
        val endPadding: Int =
            (binding.bookViewer.width / 4 * UserUsageConfig.readerEndPadding).toInt()
        val bottomPadding: Int =
            (binding.bookViewer.height / 3 * UserUsageConfig.readerBottomPadding).toInt()
        binding.bookViewer.setPadding(
            startPadding,
            topPadding,
            endPadding,
            bottomPadding
        )
    }

    private fun initWebView() {
        commonWebView = CommonWebView(this)
        commonWebView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // All three callbacks store the new vertical offset t in progression slot 2, the slot that
        // loadNextHtml resets to 0. While book is null nothing is recorded.
        commonWebView.scrollChangeListener = (object : Callback.OnScrollChangeListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                crawlViewModel.book?.progression?.set(2, t)
            }

            override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
                crawlViewModel.book?.progression?.set(2, t)
            }

            override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
                crawlViewModel.book?.progression?.set(2, t)
            }
        })
        // A right swipe opens the table of contents. A tap closes the topmost panel, or shows the
        // tool bar when none is open (see closeUpperLevel). The other gestures do nothing.
        commonWebView.touchEventListener = (object : Callback.OnTouchEventListener {
            override fun scrollLeft(ev: MotionEvent) {}
            override fun scrollRight(ev: MotionEvent) {
                crawlViewModel.switchTableVisibility(VisibleState.SHOW)
            }

            override fun onClick(ev: MotionEvent) {
                closeUpperLevel()
            }

            override fun scrollTop(ev: MotionEvent) {}
            override fun scrollBottom(ev: MotionEvent) {}
        })
    }

    /**
     * Built once and cached. The first lambda handles a pull at the top (previous chapter) and the
     * second a pull at the bottom (next chapter). Each finishes the spring view itself when there
     * is no chapter to move to.
     */
    private fun getSmartRefreshWebLayout(): SmartRefreshWebLayout {
        if (smartRefreshWebLayout == null) {
            smartRefreshWebLayout = SmartRefreshWebLayout(
                this, commonWebView,
                { springView: SpringView ->
                    if (currentChapterIndex == 0) {
                        Toast.makeText(this, "已经到顶啦", Toast.LENGTH_SHORT).show()
                        springView.onFinishFreshAndLoad()
                    } else {
                        crawlViewModel.currentChapterIndex -= 1
                        val crawlChapter = crawlViewModel.currentChapter
                        loadContent(
                            crawlChapter,
                            freshCurrentPagePosition = true,
                            isScrollUp = true,
                            FinishRefreshOnPrevChapter(springView)
                        )
                    }
                },
                { springView: SpringView ->
                    if (crawlViewModel.isLastChapter) {
                        Toast.makeText(this, "已经到底啦", Toast.LENGTH_SHORT).show()
                        springView.onFinishFreshAndLoad()
                    } else {
                        crawlViewModel.currentChapterIndex += 1
                        val crawlChapter = crawlViewModel.currentChapter
                        loadContent(
                            crawlChapter,
                            freshCurrentPagePosition = true,
                            isScrollUp = false,
                            FinishRefreshOnNextChapter(springView)
                        )
                    }
                }, true
            )
        }
        // The !! holds because the field was assigned just above whenever it was null.
        return smartRefreshWebLayout!!
    }

    /**
     * 初始化侧边栏fragment
     */
    private fun initFragment(
        isNovel: Boolean
    ) {
        crawlTableFragment =
            ARouter.getInstance().build("/core/reader/crawl/table").navigation() as CrawlTableFragment
        // Choosing a chapter in the table sets the index from that chapter's position and loads it
        // with default options, which start at the top.
        crawlTableFragment?.loadChapterCallback = { crawlChapter ->
            crawlViewModel.currentChapterIndex = crawlViewModel.getChapterIndexByChapter(crawlChapter)
            loadContent(crawlChapter)
        }
        crawlTableFragment?.let {
            // commitNow attaches the fragment synchronously, so it is in place as soon as this
            // method returns.
            supportFragmentManager.beginTransaction().replace(binding.tableOfContents.id, it)
                .commitNow()
        }
        if (isNovel) {
            crawlToolFragment =
                ARouter.getInstance().build("/core/reader/crawl/tool").navigation() as CrawlToolFragment
            // Each callback sends a tool setting back to this activity. fontSizeReloadCallback
            // first saves crawlBook, which holds fontSize, and then applies that size to the web
            // settings.
            crawlToolFragment?.apply {
                ttsSelectedCallback = {
                    playViewModel.switchPlayVisibility(VisibleState.SHOW_NO_ANIMATION)
                }
                openAlbumCallback = {
                    openAlbum(isToBg = true)
                }
                paperClickCallback = {
                    setPaperAsBackground(it)
                }
                // Refreshes the tool's colour list, then redraws the viewer from the saved
                // background setting.
                refreshBgCallback = {
                    crawlToolFragment?.refreshBgColor()
                    initBookViewerBg()
                }
                refreshPaddingCallback = {
                    setBookViewerPadding()
                }
                webViewReloadCallback = {
                    agentWeb?.webCreator?.webView?.reload()
                }
                fontSizeReloadCallback = {
                    refreshCrawlBook()
                    refreshFontSize()
                }
            }
            crawlToolFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.tool_bar, it).commitNow()
            }
            crawlPlayFragment =
                ARouter.getInstance().build("/core/reader/crawl/play").navigation() as CrawlPlayFragment
            // Rewind uses the same chapter-0 bound as the pull-down. After loading it passes
            // RefreshCurrentChapterSentences as onEnd, so playback continues on the new chapter.
            crawlPlayFragment?.rewindCallback = {
                if (currentChapterIndex == 0) {
                    Toast.makeText(this, "前面没有更多章节啦", Toast.LENGTH_SHORT).show()
                } else {
                    crawlViewModel.currentChapterIndex -= 1
                    loadContent(crawlViewModel.currentChapter, onEnd = RefreshCurrentChapterSentences(this))
                }
            }
            // Forward compares the index with chapterList.lastIndex. Example: with 12 chapters,
            // index 11 shows the toast, while index 10 moves to 11 and refreshes its sentences.
            crawlPlayFragment?.forwardCallback = {
                if (crawlViewModel.currentChapterIndex == crawlViewModel.chapterList.lastIndex) {
                    Toast.makeText(this, "后面没有更多章节啦", Toast.LENGTH_SHORT).show()
                } else {
                    crawlViewModel.currentChapterIndex += 1
                    val crawlChapter = crawlViewModel.currentChapter
                    loadContent(crawlChapter, onEnd = RefreshChapterSentences(crawlChapter, this))
                }
            }
            crawlPlayFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.play_container, it)
                    .commitNow()
            }
        }
    }

    private fun loadContent(
        crawlChapter: CrawlChapter,
        freshCurrentPagePosition: Boolean = true,
        isScrollUp: Boolean = false,
        onEnd: (() -> Unit)? = null
    ) {
        // Every chapter change goes through here. getCrawlContent gets no chapter argument: the
        // chapter and the scroll flags go only to LoadContentCallback. Callers therefore set
        // currentChapterIndex first. The defaults open the chapter at the top.
        crawlViewModel.getCrawlContent(
            EmptyLoadEnd,
            LoadContentCallback(
                crawlChapter,
                this,
                freshCurrentPagePosition,
                isScrollUp,
                onEnd
            )
        )
    }

    private val agentWebInterface = AgentWebInterface()

    /**
     * Closes at most one panel, checked in this order: table, play, tool bar. Returns true when it
     * closed one. When nothing is open it shows the tool bar and returns false, so a back press
     * then goes on to the exit logic.
     */
    private fun closeUpperLevel(): Boolean {
        return if (crawlViewModel.showTable.value == VisibleState.SHOW || crawlViewModel.showTable.value == VisibleState.SHOW_NO_ANIMATION) {
            crawlViewModel.switchTableVisibility(VisibleState.HIDE)
            true
        } else if (playViewModel.showPlay.value == VisibleState.SHOW || playViewModel.showPlay.value == VisibleState.SHOW_NO_ANIMATION) {
            playViewModel.switchPlayVisibility(VisibleState.HIDE)
            true
        } else if (toolViewModel.showBaseTool.value == VisibleState.SHOW || toolViewModel.showBaseTool.value == VisibleState.SHOW_NO_ANIMATION) {
            toolViewModel.switchAcrToolVisibility(VisibleState.HIDE)
            true
        } else {
            toolViewModel.switchAcrToolVisibility(VisibleState.SHOW)
            false
        }
    }

    /**
     * Expects crawlViewModel.contentDocument to hold the fetched chapter. It rebuilds that
     * document in place, loads it with the scroll behaviour the flags choose, and then saves
     * progress.
     */
    internal fun loadNextHtml(
        freshCurrentPagePosition: Boolean = true,
        isScrollUp: Boolean = false
    ) {
        crawlViewModel.contentDocument.apply {
            val currentFont = fontViewModel.currentFont.value
            // jsoup's Cleaner builds a new document that keeps only relaxed-safelist tags, plus
            // style, class and id on every tag and data URIs on img src. Scripts in the chapter
            // are therefore dropped. Only the cleaned body is used.
            val contentBody = Cleaner(
                Safelist.relaxed()
                    .addAttributes(":all", "style", "class", "id")
                    .addProtocols("img", "src", "data")
            ).clean(this).body()
            // The original body is emptied, so it ends up holding only the wrapper div with the
            // cleaned content and the asset tags added below. The original head is kept.
            body().empty()
            // The wrapper div carries the current font family inline. It is empty when no font is
            // selected.
            body().appendChild(
                Element("div").id("daan-novel-content")
                    .attr(
                        "style",
                        "font-family:${currentFont?.fontFamily ?: ""};"
                    ).appendChildren(contentBody.children())
            )
            for (js in CommonHelper.jsList) {
                body().appendChild(
                    Element(TagName.SCRIPT.tag).attr("type", AttributeValue.SCRIPT)
                        .attr("src", "file:///android_asset/$js").addClass("answer-expand")
                )
            }
            for (css in CommonHelper.cssList) {
                body().appendChild(
                    Element(TagName.LINK.tag).attr("rel", "stylesheet")
                        .attr("type", AttributeValue.CSS)
                        .attr("href", "file:///android_asset/$css").addClass("answer-expand")
                )
            }
            // The timestamp query string makes every load request font.css anew instead of reusing
            // a cached copy.
            head().appendChild(
                Element(TagName.LINK.tag).id("daan-css-font").attr("rel", "stylesheet")
                    .attr("type", AttributeValue.CSS)
                    .attr(
                        "href",
                        "file://" + FileConfig.filesDir + "font.css?v=${System.currentTimeMillis()}"
                    )
                    .addClass("answer-expand")
            )
        }
        // Slot 0 of the progression holds the chapter index. refreshBook at the end saves it.
        crawlViewModel.book?.progression?.set(0, crawlViewModel.currentChapterIndex)
        // Three cases. Scrolling up loads the page and, 50 ms later, asks the page script to
        // scroll to the bottom. A fresh load resets the position and slot 2 to 0. Otherwise the
        // saved position is restored 50 ms after loading.
        if (freshCurrentPagePosition) {
            if (isScrollUp) {
                agentWeb?.urlLoader?.loadDataWithBaseURL(
                    "file:///android_asset/",
                    crawlViewModel.contentDocument.html(),
                    MimeUtils.MimeType.HTML.mime,
                    Charsets.UTF_8.name(),
                    null
                )
                //延时滚动到底部，确保内容加载完成
                agentWeb?.webCreator?.webView?.postDelayed({
                    // The guard skips the call when the page has no pageManager.scrollToBottom, so
                    // no script error is raised.
                    agentWeb?.webCreator?.webView?.evaluateJavascript(
                        "javascript:if(window.pageManager && window.pageManager.scrollToBottom) { window.pageManager.scrollToBottom(); }", null
                    )
                }, 50)
            } else {
                crawlViewModel.currentWebViewPosition = 0
                crawlViewModel.book?.progression?.set(
                    2,
                    crawlViewModel.currentWebViewPosition
                )
                agentWeb?.urlLoader?.loadDataWithBaseURL(
                    "file:///android_asset/",
                    crawlViewModel.contentDocument.html(),
                    MimeUtils.MimeType.HTML.mime,
                    Charsets.UTF_8.name(),
                    null
                )
                // The position was just reset, so this scrolls the web view to 0.
                agentWeb?.webCreator?.webView?.scrollY = crawlViewModel.currentWebViewPosition
            }
        } else {
            agentWeb?.urlLoader?.loadDataWithBaseURL(
                "file:///android_asset/",
                crawlViewModel.contentDocument.html(),
                MimeUtils.MimeType.HTML.mime,
                Charsets.UTF_8.name(),
                null
            )
            // The delay lets the new page lay out before scrolling. For example, a saved position
            // of 2400 becomes scrollY 2400 about 50 ms later.
            agentWeb?.webCreator?.webView?.postDelayed({
                agentWeb?.webCreator?.webView?.scrollY = crawlViewModel.currentWebViewPosition
            }, 50)
        }
        // Saves the updated progression after every load.
        refreshBook()
    }

    private fun refreshCrawlBook() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Persists crawlBook, including its fontSize, as a one-element list on the IO
            // dispatcher.
            BookDatabase.database.crawlBookDao().insertCrawlBookList(listOf(crawlViewModel.crawlBook))
        }
    }

    private fun refreshBook() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Does nothing while book is null.
            crawlViewModel.book?.let { book ->
                BookDatabase.database.bookDao().insertBookList(listOf(book))
            }
        }
    }

    private fun refreshFontSize() {
        // Sets only the web view's default font size. It does not reload the page.
        agentWeb?.agentWebSettings?.webSettings?.defaultFontSize = crawlViewModel.crawlBook.fontSize
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first closes an open panel. If none was open, a book that exists and is not marked
        // deleted exits normally; otherwise a dialog offers to add the book to the shelf.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeUpperLevel()) {
                true
            } else {
                if (crawlViewModel.book != null && crawlViewModel.book!!.operate.type != OperateType.DELETE) {
                    super.onKeyDown(keyCode, event)
                } else {
                    AlertDialog.Builder().setIsCancelable(true).setMsg("是否将本书加入书架？").setNegativeBtn(
                        "下次再说", AntiShakeClickListener {
                            finish()
                        }
                    ).setPositiveBtn(
                        "立即加入", AntiShakeClickListener {
                            finish()
                            // The import receives currentChapterIndex, so the shelf copy starts at
                            // the chapter being read.
                            importBookViewModel.importCrawlBook(crawlViewModel.crawlBook, currentChapterIndex, OnKeyDownBookCallback(this))
                        }
                    ).build().show(supportFragmentManager, null)
                    true
                }
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
