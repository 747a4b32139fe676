/*
 * Runs the EPUB reader screen: it loads the book's stored records by MD5, opens the EPUB file, and
 * shows one spine chapter at a time in a WebView hosted by AgentWeb. Navigation by
 * pull-to-refresh, page-turn callbacks, volume keys, link taps and the play fragment all goes
 * through the view model's preparePrePage or prepareNextPage and then loadNextHtml. loadNextHtml
 * rewrites the chapter's jsoup document with asset scripts, styles and font CSS before loading it.
 * Reading progress is kept in book.progression as spine index, page position and scroll Y, and is
 * written to the database after each load and on pause. Tool, table and play fragments are created
 * through ARouter and wired to the activity with callbacks.
 */
package com.drabelix.reader.ui.core

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Toast
import org.json.JSONTokener

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.ktx.safeShow
import com.drabelix.base.ktx.setMargins
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityEpubBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.parser.html.AttributeValue
import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.common.agentweb.ActionModeTool
import com.drabelix.reader.ui.common.agentweb.AgentWebInterface
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.common.agentweb.CommonViewClient
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.common.agentweb.webLayout.SmartRefreshWebLayout
import com.drabelix.reader.ui.core.dialog.DictionaryDefinitionDialog
import com.drabelix.reader.ui.core.enumType.BG_READER_TOOL_CUSTOM_BG_INDEX
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.fragment.EpubEditCssFragment
import com.drabelix.reader.ui.core.fragment.EpubPlayFragment
import com.drabelix.reader.ui.core.fragment.EpubTableFragment
import com.drabelix.reader.ui.core.fragment.EpubToolFragment
import com.drabelix.reader.ui.core.viewModel.EpubViewModel
import com.drabelix.reader.ui.core.viewModel.FontViewModel
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.ui.core.window.ReaderImgToolWindow
import com.drabelix.reader.ui.menu.setting.dictionary.DictionaryViewModel
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.ImageUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.drabelix.reader.util.SentenceUtils
import com.drabelix.reader.util.SpeechUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.just.agentweb.AgentWeb

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Element

import timber.log.Timber

/**
 * epub阅读活动页面
 *
 * @constructor 创建epub阅读活动页面
 */
@Route(path = "/core/reader/epub")
class EpubReadActivity : CoreCommonActivity() {

    /**
     * 书籍MD5
     */
    @JvmField
    var bookMD5: String = ""

    /**
     * epub视图模型
     */
    internal val epubViewModel by viewModels<EpubViewModel>()

    /**
     * 工具视图模型
     */
    private val toolViewModel by viewModels<ToolViewModel>()

    /**
     * 字体视图模型
     */
    private val fontViewModel by viewModels<FontViewModel>()

    /**
     * epub绑定
     */
    internal lateinit var binding: ActivityEpubBinding

    /**
     * 公共网页视图
     */
    internal lateinit var commonWebView: CommonWebView

    /**
     * 工具片段
     */
    private var epubToolFragment: EpubToolFragment? = null

    /**
     * 目录片段
     */
    private var epubTableFragment: EpubTableFragment? = null

    /**
     * 智能刷新网页布局
     */
    private var smartRefreshWebLayout: SmartRefreshWebLayout? = null

    /**
     * 获取智能刷新网页布局
     *
     * @return 智能刷新网页布局
     */
    internal fun getSmartRefreshWebLayout(): SmartRefreshWebLayout {

        // Builds the layout lazily on the first call and returns the same instance afterwards, so
        // both refresh callbacks are bound only once.
        smartRefreshWebLayout ?: let {

            smartRefreshWebLayout = SmartRefreshWebLayout(
                this,
                commonWebView,
                {

                    // The first callback steps back one chapter and the second steps forward one;
                    // neither does anything but finish the refresh when there is no book or the
                    // spine has no references.
                    epubViewModel.epubBook?.let { epubBook ->

                        if (!epubBook.spine.isEmpty() && !epubBook.spine.spineReferences.isEmpty()) {

                            // isScrollUp makes loadNextHtml scroll the earlier chapter to its
                            // bottom, so reading continues from where the previous chapter ends.
                            if (epubViewModel.preparePrePage()) {
                                loadNextHtml(
                                    isScrollUp = true
                                )
                            } else {
                                it.onFinishFreshAndLoad()
                            }
                        }
                    }

                    // Runs after the branch above as well, so the refresh indicator is finished
                    // whether or not a chapter was loaded.
                    it.onFinishFreshAndLoad()
                },
                {
                    epubViewModel.epubBook?.let { epubBook ->

                        if (!epubBook.spine.isEmpty() && !epubBook.spine.spineReferences.isEmpty()) {

                            // When prepareNextPage reports no further chapter, nothing loads and
                            // only the indicator is finished.
                            if (epubViewModel.prepareNextPage()) {
                                loadNextHtml()
                            } else {
                                it.onFinishFreshAndLoad()
                            }
                        }
                    }

                    it.onFinishFreshAndLoad()
                },
                true
            )
        }

        // Non-null here because the elvis branch above assigns the field whenever it was null.
        return smartRefreshWebLayout!!
    }

    /**
     * 播放片段
     */
    internal var epubPlayFragment: EpubPlayFragment? = null

    /**
     * agent网页视图
     */
    internal var agentWeb: AgentWeb? = null

    /**
     * 临时文件
     */
    internal var tempFile: File? = null

    /**
     * 临时文件标题
     */
    internal var tempTitle: String? = null

    /**
     * 网页加载是否完毕
     */
    private var webViewLoadFinished = false

    /**
     * 选择图像以设置背景
     */
    internal val selectImageToBg = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The picked image's Uri is in the result Intent's data; a cancelled pick gives no data
        // and nothing happens.
        it.data?.data?.let { it1 ->
            insertImageElementToBg(it1)
        }
    }

    /**
     * 选择图像以插入到正文
     */
    internal val selectImageToHtml = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Same result handling as selectImageToBg, but the image goes into the chapter HTML
        // instead of the background.
        it.data?.data?.let { it1 ->
            insertImageElementToHtml(it1)
        }
    }

    /**
     * 网页视图客户端
     */
    internal val webViewClient = CommonViewClient().apply {

        // Maps a tapped link to a spine index by prefix: the URL must start with absoluteBasePath
        // followed by the reference's href, so a link such as the href plus a "#fragment" still
        // matches its chapter.
        setUrlLoadingCallBack(
            object : Callback.UrlLoadingCallBack {

                override fun onUrlLoading(url: String): Boolean {

                    val epubBook = epubViewModel.epubBook

                    epubBook?.run {

                        // Every spine reference whose href matches the URL moves the view model to
                        // that index, with the page position reset.
                        spine.spineReferences.forEachIndexed { i, spineReference ->

                            if (
                                url.startsWith(
                                    epubViewModel.absoluteBasePath + spineReference.resource?.href
                                )
                            ) {
                                epubViewModel.setSpainPosition(
                                    i,
                                    resetPage = true
                                )


                                return@forEachIndexed
                            }
                        }
                    }

                    // Returns false in every case; the callback only updates the spine position in
                    // the view model.
                    return false
                }
            }
        )

        setPageStateListener(
            object : Callback.PageStateListener {

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {

                    // Cleared at each load start so softKeyboardDyCallback does not ask the page
                    // for a cursor position while a chapter is still loading.
                    webViewLoadFinished = false
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {

                    webViewLoadFinished = true

                    // A pending location is applied once after the page has loaded and then
                    // cleared, so a later reload does not jump back to it.
                    epubViewModel.location?.let {

                        commonWebView.goLocation(it)

                        epubViewModel.resetLocation()
                    }

                    // Re-applied after every load, because each loadDataWithBaseURL replaces the
                    // whole page the turn mode was set on.
                    commonWebView.setCurrentTurnModel(
                        UserUsageConfig.currentTurnModel
                    )
                }
            }
        )
    }

    /**
     * agent网页接口
     */
    internal val agentWebInterface = AgentWebInterface().apply {

        jsLogListener = (
            jsLogListener()
        )

        actionSelectListener = (
            object : Callback.ActionSelectListener {
                override fun onClick(
                    title: String?,
                    parentText: String?,
                    selectText: String?
                ) {
                    // Selecting an action item only shows the selected text as a short toast.
                    Toast.makeText(
                        this@EpubReadActivity,
                        selectText,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )

        onClickImageTagListener = (

            object : Callback.OnClickImageTagListener {

                override fun onClick(
                    attribute: String,
                    path: String,
                    x: Int,
                    y: Int
                ) {
                    val window = ReaderImgToolWindow(this@EpubReadActivity)

                    window.setToolOperate(

                        toolOperateListener(
                            window,
                            path,
                            attribute,
                            this@EpubReadActivity,
                            "file://",
                            this@EpubReadActivity
                        )
                    )

                    window.showAtLocation(commonWebView, Gravity.NO_GRAVITY, x, y)
                }
            }
        )

        onCurrentSpanListener = (

            object : Callback.OnCurrentSpanListener {
                override fun span(
                    spanName: String?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int
                ) {
                    // Forwards the span name and its bounds reported by the page to the web view.
                    commonWebView.setCurrentSpanName(
                        spanName,
                        left,
                        top,
                        right,
                        bottom
                    )
                }
            }
        )

        getHtmlListener = (

            object : Callback.GetHtmlListener {
                override fun html(html: String?) {
                    // The page's HTML is stored through saveCurrentPage; a null result from the
                    // page is ignored.
                    html?.let {
                        epubViewModel.saveCurrentPage(it)
                    }
                }
            }
        )

        goHrefListener = (
            HrefJumpListener(
                this@EpubReadActivity
            )
        )

        textReadListener = (
            EmptyTextReadListener()
        )

        visibilityIdListener = (object : Callback.VisibilityIdListener {

            override fun id(id: String?) {

                // Without a current chapter href there is nothing to match, so the callback ends.
                val s = epubViewModel.getCurrentResourceHref()

                s ?: return

                // spain2TableMap lists, per chapter href, the element ids that table-of-contents
                // entries point to; only those ids update currentTableHref. Example: href
                // "Text/ch1.xhtml" and id "sec2" give "Text/ch1.xhtml#sec2".
                epubViewModel.spain2TableMap[s]?.let { set ->
                    if (set.contains(id)) {
                        epubViewModel.currentTableHref = (s + "#" + id)
                        Timber.i("currentTableHref: " + epubViewModel.currentTableHref)
                    }
                }
            }
        })

        turnPageListener = (
            object : Callback.TurnPageListener {

                override fun turnPrev() {

                    // Same boundary rule as the refresh layout: no book or an empty spine means no
                    // turn, and a false preparePrePage leaves the current chapter in place.
                    val epubBook = epubViewModel.epubBook ?: return

                    if (epubBook.spine.isEmpty() || epubBook.spine.spineReferences.isEmpty()) return

                    if (epubViewModel.preparePrePage()) {
                        loadNextHtml(
                            isScrollUp = true
                        )
                    }
                }

                override fun turnNext() {

                    val epubBook = epubViewModel.epubBook ?: return

                    if (epubBook.spine.isEmpty() || epubBook.spine.spineReferences.isEmpty()) return

                    // Nothing happens at the last chapter, since prepareNextPage then returns
                    // false.
                    if (epubViewModel.prepareNextPage()) {
                        loadNextHtml()
                    }
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before bookMD5 is copied, so the view model receives the value the route injection
        // leaves in the field.
        ARouter.getInstance().inject(this)

        epubViewModel.bookMD5 = (bookMD5)

        binding = ActivityEpubBinding.inflate(layoutInflater)

        // A window feature must be requested before setContentView, so this call stays above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)

        // commonWebView is a lateinit built in initWebView, so initWebView must run before
        // initReadView, initObserve and any code that touches the web view.
        hideStatusBar()
        initInk()
        initFont()
        initDictionary()
        initWebView()
        initReadView()
        initBookViewerBg()
        initObserve()
        initReaderPadding()
        initReaderTool()
        initPlayContainer()
    }

    /**
     * 初始化字体
     */
    private fun initFont() {
        // Fonts are initialised only when the list is null or empty, so a view model that already
        // holds fonts, such as after recreation, is reused.
        if (fontViewModel.fonts.value.isNullOrEmpty()) fontViewModel.initFonts()
    }

    /**
     * 词典视图模型
     */
    private val dictionaryViewModel by viewModels<DictionaryViewModel>()

    /**
     * 初始化词典列表
     */
    private fun initDictionary() {
        dictionaryViewModel.initDictionaryList()
    }

    /**
     * 初始化观察者，用于监听界面ui的变化
     */
    private fun initObserve() {

        // Any change of edit mode first clears focus, hides the keyboard and resets translations,
        // then passes the flag to the web view.
        epubViewModel.allowEdit.observe(this) {
            resetBookViewerTranslationY()
            commonWebView.setAllowEdit(it)
        }

        playViewModel.showPlay.observe(this) {
            when (it) {
                VisibleState.SHOW,
                VisibleState.SHOW_NO_ANIMATION -> {
                    binding.playContainer.visibility = View.VISIBLE
                    // The sentence source is the text of each direct child of the chapter body,
                    // one string per child, taken from the view model's current page document.
                    val list = epubViewModel.getCurrentPageDocument().body().children().map { element ->  element.text() }
                    SentenceUtils.getSentencesByPage(list, SentencesObserver(this))
                }
                VisibleState.HIDE,
                VisibleState.HIDE_NO_ANIMATION -> {
                    // Hiding the player stops speech and clears the playing flag before the
                    // container is removed from the layout.
                    SpeechUtils.stopTTS()
                    playViewModel.setPlaying(false)
                    binding.playContainer.visibility = View.GONE
                }
            }
        }

        fontViewModel.currentFont.observe(this) {
            commonWebView.changeFont(it, true)
        }
    }

    /**
     * 从数据库读取书籍信息并打开epub文件
     */
    private fun initReadView() {

        // Database reads and EPUB parsing run on the IO dispatcher; only the reader setup and the
        // error toast switch back to Main.
        lifecycleScope.launch(Dispatchers.IO) {

            // If either the epub record or the book record for this MD5 is missing, the coroutine
            // ends without opening anything and without a message.
            epubViewModel.epub = (
                BookDatabase.getDatabase().epubDao().getEpubByMD5(epubViewModel.bookMD5) ?: return@launch
            )

            epubViewModel.book = (
                BookDatabase.getDatabase().bookDao().getBookByMD5(epubViewModel.bookMD5) ?: return@launch
            )


            if (epubViewModel.epub == null || epubViewModel.book == null) return@launch

            epubViewModel.epub.epubFilePath?.let {

                // epubFilePath is relative and is joined to FileConfig.filesDir; lazyLoadedTypes
                // is passed to the parser as given.
                epubViewModel.epubBook = (
                    MyEpubReader.getBook(FileConfig.filesDir + it, CommonHelper.lazyLoadedTypes)
                )
            }

            // progression holds three values: index 0 is the spine position, index 1 the page
            // position inside it, index 2 the web view scroll Y.
            epubViewModel.setSpainPosition(epubViewModel.book.progression[0])

            epubViewModel.setCurrentPagePosition(epubViewModel.book.progression[1])

            epubViewModel.currentWebViewPosition = (epubViewModel.book.progression[2])

            epubViewModel.epubBook?.run {

                withContext(Dispatchers.Main) {
                    // ReadViewSetup touches views, so it is started on the Main dispatcher.
                    ReadViewSetup(
                        this@EpubReadActivity,
                        this@run
                    ).setUp()
                }
            }

            // Reached when no file path was stored or the parser returned null, so the user is
            // told the file is empty.
            if (epubViewModel.epubBook == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EpubReadActivity, "文件为空", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 初始化阅读器内边距
     */
    private fun initReaderPadding() {
        // Posted so the padding is computed after layout, when bookViewer has a real width and
        // height; measured earlier, both would be zero.
        binding.bookViewer.post {
            setBookViewerPadding()
        }
    }

    /**
     * 初始化阅读器工具
     */
    private fun initReaderTool() {
        // The tool fragment comes from ARouter and every callback is set before it is attached to
        // R.id.tool_bar with commitNow.
        epubToolFragment = ARouter.getInstance().build("/core/reader/epub/tool").navigation() as EpubToolFragment

        epubToolFragment?.run {

            editorFormatCallback = {
                when (it) {
                    // Inserting an image opens the album for the chapter; every other format
                    // action needs edit mode and otherwise only shows a toast asking the user to
                    // enter it.
                    TextFormatTool.INSERT_IMG -> openAlbum(false)
                    else -> if (epubViewModel.allowEdit.value == true) {
                        commonWebView.textFormat(it)
                    } else {
                        Toast.makeText(context, "请进入编辑模式后使用", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            ttsSelectedCallback = {
                playViewModel.switchPlayVisibility(VisibleState.SHOW_NO_ANIMATION)
            }

            ttsStartCallback = {
                commonWebView.getPList()
            }

            openAlbumCallback = {
                openAlbum(true)
            }

            paperClickCallback = {

                setPaperAsBackground(it)
            }

            refreshBgCallback = {

                epubToolFragment?.refreshBgColor()

                initBookViewerBg()
            }

            refreshPaddingCallback = {
                setBookViewerPadding()
            }

            webViewReloadCallback = {
                agentWeb?.webCreator?.webView?.reload()
            }

            // The epub record with its font size is saved in the background, and the same size is
            // set as the WebView's default font size.
            fontSizeReloadCallback = {

                refreshEpub()

                agentWeb?.agentWebSettings?.webSettings?.setDefaultFontSize(epubViewModel.epub.fontSize)
            }

            // Non-negative dy is used directly as the viewer's translation; negative dy asks the
            // page for the cursor bottom, but only after the current page has finished loading.
            softKeyboardDyCallback = { dy ->

                if (dy >= 0) {

                    this@EpubReadActivity.binding.bookViewer.translationY = dy
                } else if (webViewLoadFinished) {
                    commonWebView.getCursorBottom(
                        TranslationYListener(
                            this@EpubReadActivity,
                            dy,
                            this@EpubReadActivity.binding
                        )
                    )
                }
            }
            // In edit mode the bottom margin equals the base toolbar height so the toolbar does
            // not cover the text; leaving edit mode sets it back to 0.
            allowEditCallback = {
                epubViewModel.setAllowEdit(it)

                val baseToolbarHeight = if (it) {
                    epubToolFragment?.getBaseToolbarHeight() ?: 0
                }  else {
                    0
                }

                this@EpubReadActivity.binding.bookViewer.setMargins(
                    0,
                    0,
                    0,
                    baseToolbarHeight
                )
            }

            // The chosen turn mode is applied at once; onPageFinished applies
            // UserUsageConfig.currentTurnModel again after each later load.
            turnModelCallback = {
                commonWebView.setCurrentTurnModel(it)
            }

            // The style editor is laid over the reader once; quitting it reloads the page with its css.
            styleToolCallback = {
                if (supportFragmentManager.findFragmentByTag("EpubEditCssFragment") == null) supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, EpubEditCssFragment().apply { needReloadListener = { loadNextHtml(false) } }, "EpubEditCssFragment").commitNow()
                epubViewModel.switchStyleToolVisibility(VisibleState.SHOW)
            }
        }

        // commitNow attaches the fragment synchronously, so it is in place before onCreate
        // continues.
        epubToolFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.tool_bar, it)
                .commitNow()
        }
    }

    /**
     * 初始化目录工具
     */
    internal fun initTableTool() {

        // Not called from onCreate in this class; it builds the table fragment and attaches it to
        // the tableOfContents container.
        epubTableFragment = ARouter.getInstance().build("/core/reader/epub/table").navigation() as EpubTableFragment

        epubTableFragment?.run {

            loadNextHtmlCallback = {

                loadNextHtml()
            }

            // Returns an empty string when no table entry has been reached yet, so the fragment
            // never receives null.
            getCurrentTableHref = {

                epubViewModel.currentTableHref ?: ""
            }
        }

        epubTableFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(binding.tableOfContents.id, it)
                .commitNow()
        }
    }

    /**
     * 初始化播放容器
     */
    private fun initPlayContainer() {

        // The play fragment's rewind and forward buttons move a whole chapter and then rebuild the
        // sentence list for the speech player.
        epubPlayFragment= ARouter.getInstance().build("/core/reader/epub/play").navigation() as EpubPlayFragment

        epubPlayFragment?.run {

            rewindCallback = {

                if (epubViewModel.preparePrePage()) {
                    // After the earlier chapter is loaded, its text children feed a new sentence
                    // list, using PlayContainerSentencesObserver.
                    loadNextHtml(
                        isScrollUp = true
                    )

                    val list = epubViewModel.getCurrentPageDocument().body().children().map { element ->  element.text() }

                    SentenceUtils.getSentencesByPage(list, PlayContainerSentencesObserver(this@EpubReadActivity))
                } else {
                    // At the first chapter nothing is loaded and a toast says there is no earlier
                    // chapter.
                    Toast.makeText(this@EpubReadActivity, "前面没有更多章节啦", Toast.LENGTH_SHORT).show()
                }
            }

            forwardCallback = {

                if (epubViewModel.prepareNextPage()) {
                    loadNextHtml()

                    val list = epubViewModel.getCurrentPageDocument().body().children().map { element ->  element.text() }

                    // Same as rewind but for the next chapter, using
                    // PlayContainerSentencesObserverAlt as the observer.
                    SentenceUtils.getSentencesByPage(list, PlayContainerSentencesObserverAlt(this@EpubReadActivity))
                } else {
                    Toast.makeText(this@EpubReadActivity, "后面没有更多章节啦", Toast.LENGTH_SHORT).show()
                }
            }
        }

        epubPlayFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.play_container, it)
                .commitNow()
        }
    }

    /**
     * 设置书籍查看器内边距
     */
    private fun setBookViewerPadding() {

        // Width is split into quarters and height into thirds, then scaled by the user factor.
        // Example: width 1080 with readerStartPadding 0.5 gives 1080 / 4 = 270, times 0.5 = 135
        // px. The division is integer, so a width of 1081 gives 270 as well.
        val paddingLeft = (binding.bookViewer.width / 4 * UserUsageConfig.readerStartPadding).toInt()
        val paddingTop = (binding.bookViewer.height / 3 * UserUsageConfig.readerTopPadding).toInt()
        val paddingRight = (binding.bookViewer.width / 4 * UserUsageConfig.readerEndPadding).toInt()
        val paddingBottom = (binding.bookViewer.height / 3 * UserUsageConfig.readerBottomPadding).toInt()

        binding.bookViewer.setPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom
        )
    }

    /**
     * 初始化网页视图
     */
    private fun initWebView() {

        commonWebView = CommonWebView(this).apply {

            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            scrollChangeListener = (
                object : Callback.OnScrollChangeListener {

                    /**
                     * 网页滚动改变
                     */
                    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

                        // Every scroll change stores the new top offset in progression[2], so
                        // pausing saves the exact scroll position.
                        epubViewModel.book.progression[2] = t
                    }

                    /**
                     * 页面顶部
                     */
                    override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {

                        epubViewModel.book.progression[2] = t
                    }

                    /**
                     * 页面底部
                     */
                    override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {

                        epubViewModel.book.progression[2] = t
                    }
                }
            )

            touchEventListener = (
                object : Callback.OnTouchEventListener {

                    override fun scrollTop(ev: MotionEvent) {}

                    override fun scrollBottom(ev: MotionEvent) {}

                    override fun scrollLeft(ev: MotionEvent) {}

                    /**
                     * 右滑
                     */
                    override fun scrollRight(ev: MotionEvent) {

                        // A right swipe on the page opens the table of contents.
                        epubViewModel.switchTableVisibility(VisibleState.SHOW)
                    }

                    override fun onClick(ev: MotionEvent) {

                        // A tap closes the topmost open panel; when none is open, closeUpperLevel
                        // shows the base tool instead.
                        closeUpperLevel()
                    }
                }
            )

            textPastListener = (
                object : Callback.TextPastListener {
                    override fun paste(text: (String) -> Unit) {
                        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        val clipData = clipboardManager.primaryClip
                        // Only the first clip item is read; if there is no clip or its text is
                        // null, the user gets a "nothing to paste" toast.
                        val clipDataItem = clipData?.getItemAt(0)
                        val pasteData = clipDataItem?.text

                        if (pasteData != null) {
                            text(pasteData.toString())
                        } else {
                            Toast.makeText(AppUtils.appContext, "无粘贴内容", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )

            textCopiedListener = (
                object : Callback.TextCopiedListener {

                    override fun text(text: String?) {

                        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        // The WebView hands the selection over as a JSON string literal.
                        val mClipData = ClipData.newPlainText("", text?.let { JSONTokener(it).nextValue()?.toString() })

                        clipboardManager.setPrimaryClip(mClipData)

                        // Android 13 (API 33) and later show their own system confirmation after a
                        // clipboard copy, so the toast appears only up to API 32.
                        if (Build.VERSION.SDK_INT <= 32) {
                            Toast.makeText(AppUtils.appContext, "复制成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )

            textDictListener = (
                object : Callback.TextDictListener {

                    override fun text(text: String?) {
                        // Double quotes are stripped from the text before lookup; an empty or null
                        // result looks up nothing.
                        val keywords = text?.replace("\"", "")

                        if (!keywords.isNullOrEmpty()) {
                            if (Preferences.dictionaryUseBuildIn) {

                                // The dialog is created on first use and kept in the field, so
                                // later lookups only refresh its keywords.
                                if (dictionaryDefinitionDialog == null) dictionaryDefinitionDialog = DictionaryDefinitionDialog()

                                dictionaryDefinitionDialog?.refreshKeywords(keywords)?.safeShow(supportFragmentManager, "DictionaryDefinitionDialog")
                            } else {
                                // With the built-in dictionary turned off, the lookup is sent to
                                // an external dictionary app.
                                showBlueDict(keywords)

                            }
                        }
                    }
                }
            )

            actionModeListener = (
                EmptyActionModeListener()
            )

            setActionList(
                ActionModeTool.readerActionList
            )
        }
    }

    /** 词典对话框 */
    private var dictionaryDefinitionDialog: DictionaryDefinitionDialog? = null

    /**
     * 调用BlueDict词典应用查询
     *
     * @param text 文本
     */
    fun showBlueDict(text: String?) {
        val intent = Intent()
        // An implicit intent with a float-search action and extras for the query, window mode,
        // gravity and a 500 dp height; an app that handles the action must be installed.
        intent.action = "bluedict.intent.action.FLOATSEARCH"

        intent.putExtra("EXTRA_QUERY", text)
        intent.putExtra("EXTRA_FULLSCREEN", false)
        intent.putExtra("EXTRA_GRAVITY", Gravity.TOP)
        intent.putExtra("EXTRA_HEIGHT", AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_500))

        // Starting fails when no installed app handles the action; the error is caught and a toast
        // asks the user to install a dictionary or turn on the built-in one.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ThreadUtils.postMainThread {
                Toast.makeText(this, "请先安装字典应用，或在设置中启用内置词典", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 加载当前章节的网页内容
     *
     * @param freshCurrentPagePosition 是否刷新当前页面位置
     * @param isScrollUp 是否向上翻页
     */
    internal fun loadNextHtml(
        freshCurrentPagePosition: Boolean = true,
        isScrollUp: Boolean = false
    ) {
        val currentResourceHref = epubViewModel.getCurrentResourceHref()
        // currentTableHref is moved to the chapter only when the chapter itself is a key of
        // spain2TableMap, so the table highlight otherwise stays where it was.
        if (epubViewModel.spain2TableMap.containsKey(currentResourceHref)) epubViewModel.currentTableHref = (currentResourceHref)

        val currentPageDocument = epubViewModel.getCurrentPageDocument()

        val body = currentPageDocument.body()

        // The body is editable only while the text-format tool is the current tool type.
        body.attr("contenteditable", toolViewModel.currentToolType.value == ToolType.TEXT_FORMAT)

        if (UserUsageConfig.currentTurnModel == TurnModel.TurnHorizontal) {
            body.addClass("page-lr")
        }

        val font = fontViewModel.currentFont.value

        // The body's existing children are moved into one new div that carries the current font
        // family, and that div is appended to the body; with no current font the font-family value
        // is empty.
        Element("div").id("daan-novel-content")
            .addClass("daan-novel-content")
            .attr("style", "font-family:${font?.fontFamily ?: ""};")
            .appendChildren(body.children()).appendTo(body)

        // Asset scripts and styles are appended in the order of CommonHelper.jsList and cssList,
        // each marked with the answer-expand class.
        CommonHelper.jsList.forEach {

            Element(TagName.SCRIPT.tag)
                .attr("type", AttributeValue.SCRIPT)
                .attr("src", "file:///android_asset/$it")
                .addClass("answer-expand")
                .appendTo(body)
        }

        CommonHelper.cssList.forEach {

            Element(TagName.LINK.tag)
                .attr("rel", "stylesheet")
                .attr("type", AttributeValue.CSS)
                .attr("href", "file:///android_asset/$it")
                .addClass("answer-expand")
                .appendTo(body)
        }

        // Each of the book's custom CSS ids maps to a file named "custom" + id + ".css" under
        // filesDir, linked in the head.
        epubViewModel.epub.cssIds.forEach {

            Element(TagName.LINK.tag)
                .attr("rel", "stylesheet")
                .attr("type", AttributeValue.CSS)
                .attr("href", "file://" + FileConfig.filesDir + "custom" + it + ".css")
                .addClass("answer-expand")
                .appendTo(currentPageDocument.head())
        }

        // The current-time query value changes on every load, so the WebView requests font.css
        // again instead of reusing an earlier copy.
        Element(TagName.LINK.tag)
            .id("daan-css-font")
            .attr("rel", "stylesheet")
            .attr("type", AttributeValue.CSS)
            .attr("href", "file://" + FileConfig.filesDir + "font.css?v=" + System.currentTimeMillis())
            .addClass("answer-expand")
            .appendTo(currentPageDocument.head())

        // Progress is recorded before the page loads, and refreshBook at the end of the method
        // writes it to the database.
        epubViewModel.book.progression[0] = epubViewModel.currentSpinePosition
        epubViewModel.book.progression[1] = epubViewModel.getPagePosition()

        if (freshCurrentPagePosition) {
            // Three load modes: scrolling up to an earlier chapter jumps to its bottom, a fresh
            // forward load starts at the top, and freshCurrentPagePosition = false keeps the
            // stored scroll offset.
            if (isScrollUp) {

                agentWeb?.urlLoader?.loadDataWithBaseURL(
                    epubViewModel.getAbsolutePath(),
                    currentPageDocument.html(),
                    MimeUtils.MimeType.HTML.mime,
                    Charsets.UTF_8.name(),
                    null
                )

                // Delayed 50 ms so the new page has time to load; the script calls
                // pageManager.scrollToBottom only if the page defines it.
                agentWeb?.webCreator?.webView?.postDelayed({
                    agentWeb?.webCreator?.webView?.evaluateJavascript("javascript:if(window.pageManager && window.pageManager.scrollToBottom) { window.pageManager.scrollToBottom(); }", null)
                }, 50)
            } else {
                // A forward load starts at the top, so the saved scroll value is reset to 0 in
                // both the view model and progression[2].
                epubViewModel.currentWebViewPosition = (0)

                epubViewModel.book.progression[2] = epubViewModel.currentWebViewPosition

                agentWeb?.urlLoader?.loadDataWithBaseURL(
                    epubViewModel.getAbsolutePath(),
                    currentPageDocument.html(),
                    MimeUtils.MimeType.HTML.mime,
                    Charsets.UTF_8.name(),
                    null
                )

                agentWeb?.webCreator?.webView?.scrollY = epubViewModel.currentWebViewPosition
            }
        } else {

            agentWeb?.urlLoader?.loadDataWithBaseURL(
                epubViewModel.getAbsolutePath(),
                currentPageDocument.html(),
                MimeUtils.MimeType.HTML.mime,
                Charsets.UTF_8.name(),
                null
            )

            // Restores the kept scroll offset 50 ms after the load starts, used when the page is
            // reloaded in place, such as after the CSS editor closes.
            agentWeb?.webCreator?.webView?.postDelayed({
                agentWeb?.webCreator?.webView?.scrollY = epubViewModel.currentWebViewPosition
            }, 50)
        }

        refreshBook()
    }

    /**
     * 将图片设为阅读背景
     *
     * @param uri 图片地址
     */
    private fun insertImageElementToBg(uri: Uri) {

        lifecycleScope.launch(Dispatchers.IO) {

            // A true result from checkImageDamage means the image is not copied or selected;
            // BackgroundImageInserter receives the same flag and handles both cases.
            val isEnable = ImageUtils.checkImageDamage(
                uri,
                this@EpubReadActivity
            )

            if (!isEnable) {
                // The picked image is copied to a single fixed "background" file, so a new pick
                // replaces the previous one, and the custom-background slot becomes the selected
                // tool index.
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    val filePath = FileConfig.epubDir + "background"

                    FileUtils().copyFile(
                        inputStream,
                        filePath
                    )
                }

                CommonHelper.setToolTypeCurrentIndex(
                    BG_READER_TOOL_CUSTOM_BG_INDEX,
                    ToolType.BG_READER_TOOL
                )
            }

            withContext(Dispatchers.Main) {
                // Runs on Main because the inserter updates the UI with the result.
                BackgroundImageInserter(
                    isEnable,
                    this@EpubReadActivity,
                    this@EpubReadActivity,
                    uri
                ).insert()
            }
        }
    }

    /**
     * 在正文中插入图像元素
     *
     * @param uri 图片地址
     */
    private fun insertImageElementToHtml(uri: Uri) {

        lifecycleScope.launch(Dispatchers.IO) {

            val isEnable = ImageUtils.checkImageDamage(
                uri,
                this@EpubReadActivity
            )

            // A true result from checkImageDamage stops the insert: a failure toast is shown and
            // nothing is copied.
            if (isEnable) {
                withContext(Dispatchers.Main) {
                    ImportFailureToast(
                        this@EpubReadActivity
                    ).show()
                }
                return@launch
            }

            contentResolver.openInputStream(uri)?.use { inputStream ->

                val relativeBasePath = epubViewModel.relativeBasePath

                // The image is first copied to a cache file named by the current time, so its MD5
                // can be read from a complete file.
                val cachePath = FileConfig.cacheImg + System.currentTimeMillis()

                val cacheFile = File(cachePath)

                // createNewFile returns false when a file with that name already exists, and then
                // nothing is copied over it.
                if (cacheFile.createNewFile()) {
                    FileUtils().copyFile(
                        inputStream,
                        cachePath
                    )
                }

                // The stored name is the content's MD5, so inserting the same image twice points
                // to one file, and the second copy is skipped because the file already exists.
                val imgPath = "img/" + Md5Utils.getMd5String(cacheFile) + ".jpg"

                if (!File(relativeBasePath + "img").exists()) File(relativeBasePath + "img").mkdir()

                val file = File(relativeBasePath + imgPath)
                if (file.createNewFile()) {
                    FileUtils().copyFile(
                        cacheFile.inputStream(),
                        relativeBasePath + imgPath
                    )
                }

                // The cache copy is deleted once the image has been copied into the book's img
                // folder.
                cacheFile.delete()

                // The src is relative to the chapter, so a chapter in a sub-folder of the OPF
                // folder climbs back up with "../" once per folder.
                val chapterFolders = epubViewModel.getCurrentResourceHref().orEmpty().count { it == '/' }
                // Example: chapter href "Text/ch1.xhtml" has one '/', giving src
                // "../img/<md5>.jpg"; a chapter directly in the OPF folder gets "img/<md5>.jpg".
                val code =
                    "<img class=\"daan-img\" " +
                            "src=\"${"../".repeat(chapterFolders)}$imgPath\" " +
                            "width=\"auto\" " +
                            "height=\"auto\" " +
                            "align=\"center\"" +
                            ">"

                withContext(Dispatchers.Main) {
                    // The image tag is built on IO and handed to HtmlImageInserter on Main.
                    HtmlImageInserter(
                        this@EpubReadActivity,
                        code
                    ).insert()
                }
            }
        }
    }

    /**
     * 设置书籍查看器背景
     *
     * @param uri 图片地址
     */
    override fun initBookViewerBg(uri: Uri?) {

        // An explicit Uri is shown at once and the stored color or background setting is not
        // consulted.
        if (uri != null) {
            Glide.with(this)
                .asDrawable()
                .load(uri)
                .into(
                    object : CustomTarget<Drawable>(){
                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            binding.bookViewer.background = resource
                        }
                    }
                )
            return
        }

        when (UserUsageConfig.readBgCurrentColorPosition) {
            // The custom background is the fixed file copied by insertImageElementToBg; its
            // last-modified time is the Glide signature, so a replaced file is not served from
            // cache under the same path.
            BG_READER_TOOL_CUSTOM_BG_INDEX -> {
                val filePath = FileConfig.epubDir + "background"

                // Until a custom image has been saved, the current background is left unchanged.
                if (!File(filePath).exists()) return

                Glide.with(this)
                    .asDrawable()
                    .load(filePath)
                    .signature(ObjectKey(File(filePath).lastModified()))
                    .into(
                        object : CustomTarget<Drawable>(){
                            override fun onLoadCleared(placeholder: Drawable?) {}

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                binding.bookViewer.background = resource
                            }
                        }
                    )
            }
            else -> {
                // The drawable is cleared first so a previous image does not remain under the
                // color; readBgCurrentColorPosition indexes readBgColors directly.
                binding.bookViewer.background = null

                binding.bookViewer.setBackgroundColor(
                    UserUsageConfig.readBgColors[UserUsageConfig.readBgCurrentColorPosition]
                )
            }
        }
    }

    /**
     * 打开相册
     *
     * @param isToBg 是否设为背景
     */
    private fun openAlbum(isToBg: Boolean) {
        // The album opens through OpenAlbum only after the image permission check; isToBg decides
        // whether the picked image becomes the background or goes into the chapter.
        PermissionRequesterUtils.checkImagesManagerPermission(
            this,
            permissionRequester,
            supportFragmentManager,
            OpenAlbum(isToBg, this)

        )
    }

    /**
     * 权限请求器
     */
    private val permissionRequester = PermissionRequester(this)

    /**
     * 处理权限请求结果
     *
     * @param requestCode 请求代码
     * @param permissions 权限
     * @param grantResults 授予结果
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1000 is the request code that needPermissions uses, so only that request, when granted,
        // continues to the share.
        if (requestCode == 1000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            lifecycleScope.launch(Dispatchers.IO) {
                // tempFile and tempTitle must be set before the permission request; if either is
                // null the share is skipped.
                val file = tempFile ?: return@launch
                val title = tempTitle ?: return@launch

                epubViewModel.shareImg(this@EpubReadActivity, file, title)
            }
        }
    }

    /**
     * 需要权限
     *
     * @param context 上下文
     * @return 结果
     */
    internal fun needPermissions(context: Context): Boolean {
        // Only below Android 10 (Q) does this need the write-storage permission; when it is
        // missing the request is made and true returned, and the share continues in
        // onRequestPermissionsResult.
        return if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1000)
            true
        } else {
            false
        }
    }

    /**
     * 暂停时保存阅读进度
     */
    override fun onPause() {
        // Saves the book, with its progression, before the activity pauses.
        refreshBook()
        super.onPause()
    }

    /**
     * 重置书籍查看器平移 Y
     */
    private fun resetBookViewerTranslationY() {
        // Clearing focus and hiding the keyboard come before the translations are reset, so the
        // viewer and toolbar return to their resting place together.
        commonWebView.clearFocus()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.hideSoftInputFromWindow(
            window.decorView.windowToken,
            0
        )

        binding.bookViewer.translationY = 0f

        epubToolFragment?.resetToolBarTranslationY()
    }

    /**
     * 刷新书籍
     */
    private fun refreshBook() {

        lifecycleScope.launch(Dispatchers.IO) {
            // The write is skipped while the view model reports the book as not initialised, such
            // as before initReadView has loaded it.
            if (epubViewModel.isBookInitialised()) {
                BookDatabase.getDatabase().bookDao().insertBookList(listOf(epubViewModel.book))
            }
        }
    }

    /**
     * 保存epub信息
     */
    private fun refreshEpub() {

        lifecycleScope.launch(Dispatchers.IO) {
            // Same guard as refreshBook, for the epub record that holds the font size and CSS ids.
            if (epubViewModel.isEpubInitialised()) {
                BookDatabase.getDatabase().epubDao().insertEpubList(listOf(epubViewModel.epub))
            }
        }
    }

    /**
     * A mutable value on the companion, so every instance of this activity shares it.
     */
    companion object {
        /**
         * 文字缩放大小
         */
        var TEXT_ZOOM_SIZE = 100
    }

    /**
     * 关闭上层
     *
     * @return 是否成功关闭
     */
    private fun closeUpperLevel(): Boolean {
        // Closes one layer per call, in this order: table, player, color picker, base tool; each
        // close returns true so Back is consumed.
        when {
            epubViewModel.showTable.value != VisibleState.SHOW && epubViewModel.showTable.value != VisibleState.SHOW_NO_ANIMATION -> {}
            else -> {
                epubViewModel.switchTableVisibility(VisibleState.HIDE)
                return true
            }
        }

        when {
            playViewModel.showPlay.value != VisibleState.SHOW && playViewModel.showPlay.value != VisibleState.SHOW_NO_ANIMATION -> {}
            else -> {
                playViewModel.switchPlayVisibility(VisibleState.HIDE)
                return true
            }
        }

        when {
            toolViewModel.showColorPickTool.value != VisibleState.SHOW && toolViewModel.showColorPickTool.value != VisibleState.SHOW_NO_ANIMATION -> {}
            else -> {
                toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE_NO_ANIMATION)
                return true
            }
        }

        when {
            toolViewModel.showBaseTool.value != VisibleState.SHOW && toolViewModel.showBaseTool.value != VisibleState.SHOW_NO_ANIMATION -> {}
            else -> {
                // While the text-format tool is active the base tool stays open and false is
                // returned.
                if (epubToolFragment?.toolViewModel?.currentToolType?.value == ToolType.TEXT_FORMAT) return false

                toolViewModel.switchAcrToolVisibility(VisibleState.HIDE)
                return true
            }
        }

        // With nothing open, the base tool is shown and false is returned, so onKeyDown also hands
        // the Back press to the superclass.
        toolViewModel.switchAcrToolVisibility(VisibleState.SHOW)
        return false
    }

    private fun tryPrePage(activity: EpubReadActivity) {
        val commonWebView = activity.commonWebView

        // Volume keys scroll within the chapter until the top is reached; modes other than scroll
        // and fling-scroll do not scroll at all.
        if (!commonWebView.isTop()) {

            when (UserUsageConfig.volumeKeyControlMode) {
                UserUsageConfig.VOLUME_KEY_CONTROL_MODE_SCROLL -> {
                    commonWebView.scrollPre()
                }
                UserUsageConfig.VOLUME_KEY_CONTROL_MODE_FLING_SCROLL -> {
                    commonWebView.flingScrollPre()
                }
            }
        } else {

            // At the top, an empty spine or a false preparePrePage gives an "already at the top"
            // toast instead of a chapter change.
            val epubBook = activity.epubViewModel.epubBook ?: return

            if (epubBook.spine.isEmpty() || epubBook.spine.spineReferences.isEmpty()) {
                Toast.makeText(activity, "已经到顶啦", Toast.LENGTH_SHORT).show()
                return
            }

            if (activity.epubViewModel.preparePrePage()) {
                activity.loadNextHtml(
                    isScrollUp = true
                )
            } else {
                Toast.makeText(activity, "已经到顶啦", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun tryNextPage(activity: EpubReadActivity) {
        val commonWebView = activity.commonWebView

        // Mirror of tryPrePage: scroll until the page reports its bottom, then move to the next
        // chapter or show an "already at the bottom" toast.
        if (!commonWebView.isBottom) {

            when (UserUsageConfig.volumeKeyControlMode) {
                UserUsageConfig.VOLUME_KEY_CONTROL_MODE_SCROLL -> {
                    commonWebView.scrollNext()
                }
                UserUsageConfig.VOLUME_KEY_CONTROL_MODE_FLING_SCROLL -> {
                    commonWebView.flingScrollNext()
                }
            }
        } else {

            val epubBook = activity.epubViewModel.epubBook ?: return

            if (epubBook.spine.isEmpty() || epubBook.spine.spineReferences.isEmpty()) {
                Toast.makeText(activity, "已经到底啦", Toast.LENGTH_SHORT).show()
                return
            }

            if (activity.epubViewModel.prepareNextPage()) {
                activity.loadNextHtml()
            } else {
                Toast.makeText(activity, "已经到底啦", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 当物理按钮被按下时调用
     *
     * @param keyCode 按键码
     * @param event 事件
     * @return 结果
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        when (keyCode) {
            // Volume keys are consumed for paging unless the control mode is NONE, in which case
            // the system handles them, for example to change the volume.
            KeyEvent.KEYCODE_VOLUME_UP -> return if (UserUsageConfig.volumeKeyControlMode != UserUsageConfig.VOLUME_KEY_CONTROL_MODE_NONE) {

                tryPrePage(this)

                true
            } else {
                super.onKeyDown(keyCode, event)
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> return if (UserUsageConfig.volumeKeyControlMode != UserUsageConfig.VOLUME_KEY_CONTROL_MODE_NONE) {

                tryNextPage(this)

                true
            } else {
                super.onKeyDown(keyCode, event)
            }

            // Back first closes an open layer; when closeUpperLevel returns false the press
            // reaches the superclass.
            KeyEvent.KEYCODE_BACK -> if (closeUpperLevel()) return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
