package com.drabelix.reader.ui.core

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.databinding.ActivityMdBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.parser.html.AttributeValue
import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.sync.syncBase.FileSyncUtils
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.core.viewModel.MdViewModel
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.ImageUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.util.MimeUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/**
 * md阅读活动页面: the read view shows the Markdown text, the edit view changes it, and leaving
 * edit mode saves the .md file.
 */
@Route(path = "/core/reader/md")
class MdReadActivity : CoreCommonActivity() {

    /**
     * 书籍MD5
     */
    @JvmField
    var bookMD5: String = ""

    internal val mdViewModel by viewModels<MdViewModel>()

    internal lateinit var binding: ActivityMdBinding

    /**
     * 选择图像以插入到正文
     */
    private val selectImageToMd = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.data?.let { uri -> insertImageElementToMd(uri) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ARouter.getInstance().inject(this)

        mdViewModel.bookMD5 = bookMD5

        binding = ActivityMdBinding.inflate(layoutInflater)

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)

        hideStatusBar()
        initInk()
        initObserve()
        initReadView()
    }

    private fun initObserve() {
        mdViewModel.allowEdit.observe(this) {
            binding.typeChangeIcon.visibility = if (it) View.VISIBLE else View.GONE
        }

        mdViewModel.isEditMode.observe(this) {
            binding.mdEditView.visibility = if (it) View.VISIBLE else View.GONE
            binding.mdReadView.visibility = if (it) View.GONE else View.VISIBLE
            binding.mdReadView.setAllowEdit(it)
        }

        binding.typeChangeIcon.setOnClickListener {
            // Leaving edit mode saves the text and shows it in the read view.
            if (mdViewModel.isEditMode.value == true) {
                val mdTxt = binding.mdEditView.text?.toString() ?: ""
                mdViewModel.saveMd(mdTxt)
                loadMd(mdTxt)
                mdViewModel.changeMode(false)
            } else {
                mdViewModel.changeMode(true)
            }
        }
    }

    /**
     * 从数据库读取书籍信息并读取md文件
     */
    private fun initReadView() {
        lifecycleScope.launch(Dispatchers.IO) {
            val book = BookDatabase.getDatabase().bookDao().getBookByMD5(mdViewModel.bookMD5)
            val md = BookDatabase.getDatabase().mdDao().getMdByMD5(mdViewModel.bookMD5)
            if (book == null || md == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MdReadActivity, "文件为空", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            mdViewModel.book = book
            mdViewModel.md = md
            val mdTxt = File(mdViewModel.getRelativePath()).readText()
            withContext(Dispatchers.Main) {
                binding.mdEditView.setText(mdTxt)
                loadMd(mdTxt)
            }
        }
    }

    /**
     * 在阅读视图中显示md文本，附上编辑所需的脚本与样式
     */
    private fun loadMd(mdTxt: String) {
        val doc = Document.createShell(mdViewModel.getAbsolutePath())
        Element("div").id("daan-md-content")
            .attr("style", "white-space:pre-wrap;")
            .text(mdTxt)
            .appendTo(doc.body())
        for (script in CommonHelper.jsList) {
            Element(TagName.SCRIPT.tag)
                .attr("type", AttributeValue.SCRIPT)
                .attr("src", "file:///android_asset/$script")
                .addClass(expandClass)
                .appendTo(doc.body())
        }
        for (css in CommonHelper.cssList) {
            Element(TagName.LINK.tag)
                .attr("rel", "stylesheet")
                .attr("type", AttributeValue.CSS)
                .attr("href", "file:///android_asset/$css")
                .addClass(expandClass)
                .appendTo(doc.body())
        }
        // The md file's own address is the base, so relative image paths resolve in its folder.
        binding.mdReadView.loadDataWithBaseURL(
            mdViewModel.getAbsolutePath(), doc.html(), MimeUtils.MimeType.HTML.mime, Charsets.UTF_8.name(), null
        )
    }

    /**
     * 文本格式工具：插入图片先打开相册，其余交给编辑器
     */
    internal fun editorFormat(textFormatTool: TextFormatTool) {
        when {
            mdViewModel.isEditMode.value != true ->
                Toast.makeText(this, "请进入编辑模式后使用", Toast.LENGTH_SHORT).show()
            textFormatTool == TextFormatTool.INSERT_IMG ->
                selectImageToMd.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
            else -> binding.mdReadView.textFormat(textFormatTool)
        }
    }

    /**
     * 在正文中插入图像元素：图片复制到md文件所在目录的img/下
     */
    private fun insertImageElementToMd(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (ImageUtils.checkImageDamage(uri, this@MdReadActivity)) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MdReadActivity, "图片已损坏", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            contentResolver.openInputStream(uri)?.use { inputStream ->
                val mdDir = File(mdViewModel.getRelativePath()).parentFile!!
                val cacheFile = File(mdDir, "img/" + System.currentTimeMillis())
                cacheFile.parentFile!!.mkdirs()
                FileUtils().copyFile(inputStream, cacheFile.path)
                // Named by content, so the same picture inserted twice is one file.
                val imgPath = "img/" + Md5Utils.getMd5String(cacheFile) + ".jpg"
                val imgFile = File(mdDir, imgPath)
                if (imgFile.exists()) cacheFile.delete() else cacheFile.renameTo(imgFile)
                FileSyncUtils.fileSyncUpdate(imgFile)
                val code = "<img class=\"daan-img\" src=\"$imgPath\" width=\"auto\" height=\"auto\" align=\"center\">"
                // Into the edit view at its cursor, whose text is what leaving edit mode saves.
                withContext(Dispatchers.Main) {
                    binding.mdEditView.text?.insert(binding.mdEditView.selectionStart.coerceAtLeast(0), code)
                }
            }
        }
    }
}
