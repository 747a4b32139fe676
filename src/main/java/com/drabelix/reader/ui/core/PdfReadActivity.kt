package com.drabelix.reader.ui.core

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.ActivityPdfBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.parser.pdf.PdfReader
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.PdfPageAdapter
import com.drabelix.reader.ui.core.fragment.PdfTableFragment
import com.drabelix.reader.ui.core.viewModel.PdfViewModel
import com.drabelix.reader.util.BitmapUtils
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import com.tom_roush.pdfbox.rendering.PDFRenderer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * pdf阅读活动页面: pages rendered one after another into the page list, the outline as the table
 * of contents, the page reached kept in book.progression[0].
 */
@Route(path = "/core/reader/pdf")
class PdfReadActivity : CoreCommonActivity() {

    /**
     * 书籍MD5
     */
    @JvmField
    var bookMD5: String = ""

    internal val pdfViewModel by viewModels<PdfViewModel>()

    internal lateinit var binding: ActivityPdfBinding

    /**
     * 已渲染的页面: image files in the cache, so only the rows on screen hold a bitmap
     */
    internal val pageList = mutableListOf<File>()

    private var pdfTableFragment: PdfTableFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ARouter.getInstance().inject(this)

        pdfViewModel.bookMD5 = bookMD5

        binding = ActivityPdfBinding.inflate(layoutInflater)

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)

        hideStatusBar()
        initInk()
        initPageView()
        initReadView()
    }

    /**
     * 页面列表：记录当前页，轻点页面打开目录
     */
    private fun initPageView() {
        binding.bookViewer.adapter = PdfPageAdapter(this, pageList)
        val tapDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                pdfViewModel.switchTableVisibility(VisibleState.SHOW)
                return true
            }
        })
        binding.bookViewer.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                tapDetector.onTouchEvent(e)
                return false
            }
        })
        // Glide sets a page image only after the row is laid out; the row gets the page's height
        // at once, so a jump to a page lands on it.
        binding.bookViewer.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val file = pageList.getOrNull(binding.bookViewer.getChildAdapterPosition(view)) ?: return
                val page = BitmapUtils.getImageSize(this@PdfReadActivity, Uri.fromFile(file)).takeIf { it.width > 0 } ?: return
                val width = binding.bookViewer.width.takeIf { it > 0 } ?: page.width
                view.minimumHeight = page.height * width / page.width
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        binding.bookViewer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is 0 after a layout or a jump, which keep the page they were given.
                if (dy == 0) return
                val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (first >= 0 && pdfViewModel.isBookInitialised()) pdfViewModel.currentSpinePosition = first
            }
        })
    }

    /**
     * 从数据库读取书籍信息，打开pdf并逐页渲染
     */
    private fun initReadView() {
        lifecycleScope.launch(Dispatchers.IO) {
            val book = BookDatabase.getDatabase().bookDao().getBookByMD5(pdfViewModel.bookMD5)
            val pdf = BookDatabase.getDatabase().pdfDao().getPdfByMD5(pdfViewModel.bookMD5)
            if (book == null || pdf == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PdfReadActivity, "文件为空", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            pdfViewModel.book = book
            pdfViewModel.pdf = pdf
            pdfViewModel.pdfDocument = PdfReader.getPdfDocumentByPath(pdfViewModel.getRelativePath())
            val target = pdfViewModel.currentSpinePosition

            withContext(Dispatchers.Main) { initTableTool() }

            // Pages at the screen's width, written to PNG files (lossless, so text stays sharp) and
            // added one at a time; the saved page is shown once it exists.
            val renderer = PDFRenderer(pdfViewModel.pdfDocument)
            val width = resources.displayMetrics.widthPixels
            val dir = File(FileConfig.cacheDir, "pdf/${pdfViewModel.bookMD5}")
            for (i in 0 until pdfViewModel.pdfDocument.numberOfPages) {
                if (isDestroyed) return@launch
                val scale = width / pdfViewModel.pdfDocument.getPage(i).mediaBox.width
                val bitmap = renderer.renderImage(i, scale)
                val file = File(dir, "$i.png")
                BitmapUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.PNG)
                bitmap.recycle()
                withContext(Dispatchers.Main) {
                    pageList.add(file)
                    binding.bookViewer.adapter?.notifyItemInserted(i)
                    if (i == target) goPage(target)
                }
            }
        }
    }

    /**
     * 初始化目录
     */
    private fun initTableTool() {
        pdfTableFragment = PdfTableFragment().apply {
            onTableClickCallback = { item -> goOutlineItem(item) }
        }
        supportFragmentManager.beginTransaction()
            .replace(binding.tableOfContents.id, pdfTableFragment!!)
            .commitNow()
    }

    /**
     * 跳转到目录项所指的页
     */
    internal fun goOutlineItem(item: PDOutlineItem) {
        val page = item.findDestinationPage(pdfViewModel.pdfDocument) ?: return
        val index = pdfViewModel.pdfDocument.pages.indexOf(page)
        if (index >= 0) goPage(index)
    }

    private fun goPage(index: Int) {
        pdfViewModel.currentSpinePosition = index
        (binding.bookViewer.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
    }

    /**
     * 暂停时保存阅读进度
     */
    override fun onPause() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (pdfViewModel.isBookInitialised()) {
                BookDatabase.getDatabase().bookDao().insertBookList(listOf(pdfViewModel.book))
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (pdfViewModel.isBookInitialised()) runCatching { pdfViewModel.pdfDocument.close() }
    }

    /**
     * 返回键先关闭目录
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (pdfViewModel.showTable.value == VisibleState.SHOW) {
                pdfViewModel.switchTableVisibility(VisibleState.HIDE)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
