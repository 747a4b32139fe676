/*
 * Shows one Project Gutenberg record passed in the intent right away, then overwrites the same
 * views with the fuller record the view model loads. Tapping a file either downloads it or shows a
 * toast when canDownload is false. The download runs FileDownload on Dispatchers.IO and posts
 * every event to the main thread, where one ProgressDialog, held in progressDialog, is shown,
 * advanced and dismissed; a successful file is then handed to ImportBookViewModel for import.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.databinding.ActivityStorageGutenbergDetailsBinding
import com.drabelix.reader.http.download.DownloadFail
import com.drabelix.reader.http.download.DownloadProgress
import com.drabelix.reader.http.download.DownloadStart
import com.drabelix.reader.http.download.DownloadSuccess
import com.drabelix.reader.http.download.FileDownload
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.menu.storage.gutenberg.adapter.GutenbergFileAdapter
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.SizeConverterUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One Project Gutenberg book (the "gutenberg" extra from the book list): its record and files.
 * A book file is downloaded with a progress dialog, then imported onto the bookshelf.
 */
@Route(path = "/reader/storage/gutenberg/details")
class StorageGutenbergDetailsActivity : BaseActivity() {
    lateinit var binding: ActivityStorageGutenbergDetailsBinding

    private val storageGutenbergViewModel: StorageGutenbergViewModel by viewModels()
    private val importBookViewModel: ImportBookViewModel by viewModels()

    private var gutenbergFileAdapter: GutenbergFileAdapter? = null
    /**
     * Set by showProgressDialog, possibly to a dialog found by tag; dismissed on success, failure
     * or an exception.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageGutenbergDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra, or one of another type, closes the screen before any view is set up.
        val gutenberg = intent.getSerializableExtra("gutenberg") as? Gutenberg
        if (gutenberg == null) {
            finish()
            return
        }
        initView()
        // Shows the passed record at once so the screen is filled while the details load; the
        // loaded detail replaces the same fields.
        showDetail(gutenberg)
        storageGutenbergViewModel.getDetailsByGutenberg(gutenberg) {
            when (it) {
                is OptionSuccess -> it.data?.let { detail -> showDetail(detail) }
                is OptionError -> showToast(it.message ?: "加载失败")
            }
        }
    }

    private fun initView() {
        gutenbergFileAdapter = GutenbergFileAdapter(this).apply {
            gutenbergFileClickCallback = { gutenbergFile ->
                if (gutenbergFile.canDownload()) download(gutenbergFile)
                else showToast("不支持导入此类型文件")
            }
        }
        binding.files.run {
            layoutManager = LinearLayoutManager(this.context)
            adapter = gutenbergFileAdapter
        }
    }

    /** Shows the record's known fields (a field with no text hides its row) and the files. */
    private fun showDetail(gutenberg: Gutenberg) {
        // Local helper: a blank value hides its whole box rather than leaving an empty row.
        fun TextView.show(text: String, box: android.view.View) {
            this.text = text
            box.isVisible = text.isNotBlank()
        }
        binding.title.show(gutenberg.title, binding.titleBox)
        binding.author.show(gutenberg.authorInfo, binding.authorBox)
        binding.language.show(gutenberg.language, binding.languageBox)
        binding.publication.show(gutenberg.originalPublication, binding.publicationBox)
        binding.releaseData.show(gutenberg.releaseDate, binding.releaseDataBox)
        binding.ebookNo.show(gutenberg.eBookNo, binding.ebookNoBox)
        binding.credits.show(gutenberg.credits, binding.creditsBox)
        // The adapter exists here because onCreate calls initView before any showDetail.
        gutenbergFileAdapter?.refreshGutenbergFiles(gutenberg.gutenbergFiles)
    }

    private fun download(gutenbergFile: GutenbergFile) {
        val fileName = gutenbergFile.getDownloadName()
        // The handler catches exceptions thrown inside the download; it runs off the main thread,
        // so the dialog and toast are posted.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            // A download that breaks off throws instead of reporting DownloadFail.
            ThreadUtils.postMainThread {
                progressDialog?.dismiss()
                showToast("下载失败")
            }
        }) {
            FileDownload().download(gutenbergFile.getDownloadUrl(), filename = fileName) {
                // Every event is posted, so all dialog and toast work happens on the main thread.
                ThreadUtils.postMainThread {
                    when (it) {
                        is DownloadStart -> {
                            // Example: the server reports totalSize 0, so the record's size is
                            // used; if that is also 0, the unknown-size text is shown.
                            val size = if (it.totalSize > 0) it.totalSize else gutenbergFile.size
                            val fileSize = if (size > 0) SizeConverterUtils.trimConvert(size) else "未知大小"
                            showProgressDialog("下载中", "$fileName - $fileSize")
                        }

                        is DownloadProgress -> progressDialog?.setProgress(it.progress)

                        is DownloadSuccess -> {
                            progressDialog?.dismiss()
                            // The file is checked before import because the success event alone
                            // does not prove it is still on disk.
                            if (it.file.exists()) {
                                showToast("下载完成,书籍导入中")
                                // The downloaded file goes through the normal import path as a
                                // book not yet imported.
                                importBookViewModel.importBook(
                                    this@StorageGutenbergDetailsActivity,
                                    ImportBook(FileUtils().getBookFileByPath(it.file.path), isImported = false)
                                )
                            } else {
                                showToast("下载文件丢失")
                            }
                        }

                        is DownloadFail -> {
                            progressDialog?.dismiss()
                            showToast("下载失败")
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    private fun showProgressDialog(title: String, describe: String) {
        // Looks up a dialog by tag first, so one already shown under that tag is reused and no
        // second one stacks; a reused dialog keeps its old title and description.
        progressDialog = supportFragmentManager.findFragmentByTag(ProgressDialog.TAG) as? ProgressDialog
        if (progressDialog == null) {
            progressDialog = ProgressDialog.Builder().setTitle(title).setDescribe(describe).build()
            // showNow commits at once, so a later lookup by tag finds this dialog.
            progressDialog?.showNow(supportFragmentManager, ProgressDialog.TAG)
        }
    }

    private fun showToast(msg: String) {
        // The application context is used so a toast does not hold on to this activity.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
