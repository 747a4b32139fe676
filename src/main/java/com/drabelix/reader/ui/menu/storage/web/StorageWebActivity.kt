/*
 * Loads the injected Storage entry's URL in a custom web view wrapped by AgentWeb, and turns
 * in-page downloads of supported book files into imports. ARouter fills `storage` in onCreate
 * before initView, so its url is set when `go` is called. The download listener filters by file
 * suffix and runs FileDownload on the IO dispatcher. Each download event is posted to the main
 * thread, where one tagged ProgressDialog is shown, advanced and dismissed, and a finished file is
 * handed to ImportBookViewModel. The back key walks the web history before leaving.
 */
package com.drabelix.reader.ui.menu.storage.web

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.databinding.ActivityStorageBinding
import com.drabelix.reader.db.model.Storage
import com.drabelix.reader.http.download.DownloadFail
import com.drabelix.reader.http.download.DownloadProgress
import com.drabelix.reader.http.download.DownloadStart
import com.drabelix.reader.http.download.DownloadSuccess
import com.drabelix.reader.http.download.FileDownload
import com.drabelix.reader.ui.common.agentweb.ActionModeTool
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.common.agentweb.CommonChromeClient
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.SizeConverterUtils
import com.just.agentweb.AgentWeb

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Route(path = "/reader/storage/web")
class StorageWebActivity : BaseActivity() {
    /**
     * Kept as a plain field so the ARouter injector can assign it directly; it stays null when the
     * "storage" extra is missing or cannot be parsed, and then `go` receives a null url.
     */
    @JvmField
    var storage: Storage? = null
    lateinit var binding: ActivityStorageBinding
    lateinit var commonWebView: CommonWebView
    lateinit var agentWeb: AgentWeb

    /**
     * Built with the activity itself so it can launch the page's file chooser; onActivityResult
     * hands the chooser's result back to it.
     */
    private val commonChromeClient = CommonChromeClient(AppUtils.appContext, this)
    /**
     * Set only by showProgressDialog; while it is null, progress events change nothing.
     */
    var progressDialog: ProgressDialog? = null
    private val importBookViewModel: ImportBookViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because the url is read there.
        ARouter.getInstance().inject(this)
        binding = ActivityStorageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        initView()
    }

    private fun initView() {
        commonWebView = CommonWebView(this).apply {
            setActionList(ActionModeTool.storageActionList)
            textCopiedListener = object : Callback.TextCopiedListener {
                override fun text(text: String?) {
                    val clipboardManager = this@apply.context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("", text))
                    // The toast is shown only up to API 32, since Android 13 and later show their
                    // own confirmation when the clipboard is written.
                    if (Build.VERSION.SDK_INT <= 32)
                        Toast.makeText(AppUtils.appContext, "复制成功", Toast.LENGTH_SHORT).show()
                }
            }
            textDictListener = object : Callback.TextDictListener {
                override fun text(text: String?) {
                    // Implicit intent for a floating dictionary search window, carrying the
                    // selected text, top gravity and a height of dp_500 converted to pixels.
                    val intent = Intent()
                    //蓝词词典浮动搜索窗口
                    intent.action = "bluedict.intent.action.FLOATSEARCH"
                    intent.putExtra("EXTRA_QUERY", text)
                    intent.putExtra("EXTRA_FULLSCREEN", false)
                    intent.putExtra("EXTRA_GRAVITY", Gravity.TOP)
                    intent.putExtra("EXTRA_HEIGHT", AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_500))
                    startActivity(intent)
                }
            }
        }


        // `-1, -1` is MATCH_PARENT for width and height, so the web view fills `storageContent`.
        agentWeb = AgentWeb.with(this) //传入Activity or Fragment
            .setAgentWebParent(
                binding.storageContent,
                LinearLayout.LayoutParams(-1, -1)
            ) //传入AgentWeb 的父控件。
            .useDefaultIndicator() // 使用默认进度条
            .setWebView(commonWebView)//使用自定义webView
            .setWebChromeClient(commonChromeClient) //WebChromeClient
            .createAgentWeb()
            .ready()
            .go(storage?.url)
        //配置AgentWeb
        agentWeb.agentWebSettings.webSettings.apply {
            javaScriptEnabled = false
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            useWideViewPort = false
            loadWithOverviewMode = true
            //支持缩放
            setSupportZoom(true)
            //启用内置缩放装置
            setBuiltInZoomControls(true)
            //隐藏原生的缩放控件
            setDisplayZoomControls(false)
            supportMultipleWindows()
            //优先使用缓存
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            //允许访问文件
            setAllowFileAccess(true)
            setNeedInitialFocus(true)
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            blockNetworkImage = false
        }

        // Every download the page starts comes through here instead of the browser's own download
        // handling.
        agentWeb.webCreator.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            // The file name is guessed from the url, Content-Disposition and MIME type; a suffix
            // that FileUtils does not recognise stops the download before any network work.
            if (FileUtils().getFileSuffixType(fileName) == null) {
                Toast.makeText(applicationContext, "不支持导入此类型文件", Toast.LENGTH_LONG).show()
                return@setDownloadListener
            }
            // Launched in lifecycleScope, so the download is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
                // A download that breaks off, e.g. when the network drops, throws instead of
                // reporting DownloadFail, so it is closed the same way.
                ThreadUtils.postMainThread {
                    dismissProgressDialog()
                    showToast("下载失败")
                }
            }) {
                if (url != null) {
                    FileDownload().download(url, filename = fileName) {
                        // The download callback arrives off the main thread, so each UI change is
                        // posted back to it.
                        ThreadUtils.postMainThread {
                            when (it) {
                                is DownloadStart -> {
                                    // The server-reported size wins; for example, if totalSize is
                                    // 0 and contentLength is 2048, trimConvert(2048) is shown, and
                                    // if both are 0 or less, the unknown-size label is shown.
                                    val fileSize = if (it.totalSize > 0) {
                                        SizeConverterUtils.trimConvert(it.totalSize)
                                    } else {
                                        if (contentLength <= 0) {
                                            "未知大小"
                                        } else {
                                            SizeConverterUtils.trimConvert(contentLength)
                                        }
                                    }
                                    showProgressDialog("下载中", "$fileName - $fileSize")

                                }

                                is DownloadProgress -> {
                                    // The event's progress value is passed to the dialog
                                    // unchanged.
                                    progressDialog?.setProgress(it.progress)
                                }

                                is DownloadSuccess -> {
                                    dismissProgressDialog()
                                    // The file is checked on disk before import; a null or deleted
                                    // file produces the lost-file toast instead.
                                    if (it.file != null && it.file.exists()) {
                                        showToast("下载完成,书籍导入中")
                                        // The downloaded path is wrapped as a book file and passed
                                        // with isImported = false, and the view model carries out
                                        // the import.
                                        importBookViewModel.importBook(
                                            this@StorageWebActivity, ImportBook(
                                                FileUtils().getBookFileByPath(it.file.path), isImported = false
                                            )
                                        )
                                    } else {
                                        showToast("下载文件丢失")
                                    }
                                }

                                is DownloadFail -> {
                                    dismissProgressDialog()
                                    showToast("下载失败")
                                }
                                else -> {}
                            }

                        }
                    }
                }
            }
        }

        // Making both the web view and its AgentWeb container transparent lets the activity's own
        // background show behind the page.
        agentWeb.webCreator.webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        (agentWeb.webCreator.webView.parent as View).setBackgroundColor(Color.argb(0, 0, 0, 0))


    }

    private fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun showProgressDialog(title: String, describe: String) {
        // An existing dialog is found by tag first; if one is found, it is reused as is, so a
        // second download started while it is showing keeps the first file's title and
        // description.
        progressDialog =
            supportFragmentManager.findFragmentByTag(ProgressDialog.TAG) as? ProgressDialog
        if (progressDialog == null) {
            progressDialog = ProgressDialog.Builder().setTitle(title).setDescribe(describe).build()
            // Shown at once, so its progress bar exists for the progress that follows.
            progressDialog?.showNow(supportFragmentManager, ProgressDialog.TAG)
        }

    }

    private fun dismissProgressDialog() {
        // The field still holds the dismissed dialog afterwards; the next showProgressDialog
        // searches again by tag.
        progressDialog?.dismiss()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The file chooser result goes to the chrome client before the default handling runs.
        commonChromeClient.onActivityResultFileChooser(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the web view's history first, and the key is consumed while there
            // is a page to return to.
            if (commonWebView.canGoBack()) {
                commonWebView.goBack()
                return true
            } else {
                // With no history left, the app navigates to the main route and then falls through
                // to the default back handling.
                ARouter.getInstance().build("/reader/main").navigation(AppUtils.appContext)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
