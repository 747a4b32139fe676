/*
 * A WebView subclass that applies its page settings once when built, sorts each scroll change into
 * page end, page top or ordinary scroll for a listener, and controls the loaded page by calling
 * named JavaScript functions through evaluateJavascript. Methods that take a callback hand back
 * the script's result, parsed where needed, while the others ignore the result. Reading,
 * navigation and editing all rely on the page defining functions such as goLocation,
 * readCurrentNode, openEdit, bold and insertHTML.
 */
package com.drabelix.reader.ui.common.agentweb

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.drabelix.reader.ui.common.TextFormatTool

import kotlin.math.abs

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that inflating from a
 * layout needs, with defStyleAttr defaulting to the platform webViewStyle.
 */
class MdWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle) : WebView(context, attrs, defStyleAttr) {

    init {
        this.isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // These settings are applied in init, so they are in place before any page is loaded.
        settings.run {
            //JavaScript启用
            javaScriptEnabled = true
            //是否可访问Content Provider的资源,默认值 true
            allowContentAccess = true
            // 启用或禁用文件访问
            allowFileAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // 启用DOM存储
            domStorageEnabled = true

            // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
            allowFileAccessFromFileURLs = false

            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
            allowUniversalAccessFromFileURLs = false
            // 缓存策略
            cacheMode = WebSettings.LOAD_NO_CACHE

            // 是否启用数据库
            databaseEnabled = true
            // 设置是否出现缩放工具
            builtInZoomControls = true
            //载入图片
            loadsImagesAutomatically = true
            //支持自动打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            //支持地址位置
            setGeolocationEnabled(true)
            //设为false界面上的链接点击会跳转；设为true，预览时界面不刷新，且界面上不应有链接
            setSupportMultipleWindows(false)
            // 不显示缩放按钮
            displayZoomControls = false
            // 支持保存数据
            setSaveFormData(true)

        }
    }

    // 滚动监听
    var scrollChangeListener: Callback.OnScrollChangeListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // Distance between the bottom of the content and the bottom of the viewport. For example,
        // a range of 3000 with height 1000 and scrollY 2000 gives 0, which counts as the page end.
        val y = abs(computeVerticalScrollRange().toFloat() - (height + scrollY))
        // The end check runs before the top check. A page no taller than the view, such as range
        // 800, height 800 and scrollY 0, therefore reports end rather than top.
        if (y < 1) { //触底事件
            scrollChangeListener?.onPageEnd(l, t, oldl, oldt)
        } else if (scrollY == 0) { //顶部状态
            scrollChangeListener?.onPageTop(l, t, oldl, oldt)
        } else {
            scrollChangeListener?.onScrollChanged(l, t, oldl, oldt)
        }
    }


    fun goLocation(location: String) {
        // A hash is prefixed to the location, so "ch3" reaches the script as the string '#ch3'.
        evaluateJavascript("javascript:goLocation('#$location')", null)
    }

    fun getPList() {
        evaluateJavascript("javascript:getAllPNode()", null)
    }

    fun readText(index: Int, text: (String) -> Unit) {
        // The index is quoted, so the script receives it as a string such as '5'.
        // evaluateJavascript returns a JSON-encoded value, so a string result arrives wrapped in
        // quotes.
        evaluateJavascript("javascript:readCurrentNode('$index')") {
            text(it)
        }
    }

    fun getVisibilityPNodeIndex(index: (Int?) -> Unit) {
        evaluateJavascript("javascript:getVisibilityPNodeIndex()") {
            // The result must be integer text such as 12, because toInt throws on anything else.
            // The callback receives null only when the result itself is null.
            index(it?.toInt())
        }
    }

    /**
     * 文本编辑
     */
    fun textFormat(textFormatTool: TextFormatTool, htmlString: String? = null) {
        // Tools without a branch here, and those reached through the else branch, send nothing to
        // the page.
        when (textFormatTool) {
            TextFormatTool.UNDO -> { //撤销
                evaluateJavascript("javascript:undo()", null)
            }
            TextFormatTool.REDO -> { //重做
                evaluateJavascript("javascript:redo()", null)
            }
            TextFormatTool.BOLD -> { //加粗
                evaluateJavascript("javascript:bold()", null)
            }
            TextFormatTool.ITALIC -> { //斜体
                evaluateJavascript("javascript:italic()", null)
            }
            TextFormatTool.LIST_ORDER -> { // 有序列表
                evaluateJavascript("javascript:insertOrderedList()", null)
            }
            TextFormatTool.LIST_DISORDER -> { //无序列表
                evaluateJavascript("javascript:insertUnorderedList()", null)
            }
            TextFormatTool.TEXT_ALIGN_LEFT -> { //调整选中文字或段落的对齐方式：左对齐
                evaluateJavascript("javascript:justifyLeft()", null)
            }
            TextFormatTool.TEXT_ALIGN_CENTER -> { //调整选中文字或段落的对齐方式：居中
                evaluateJavascript("javascript:justifyCenter()", null)
            }
            TextFormatTool.TEXT_ALIGN_RIGHT -> { //调整选中文字或段落的对齐方式：右对齐
                evaluateJavascript("javascript:justifyRight()", null)
            }
            TextFormatTool.OUT_DENT -> { //减少段落缩进
                evaluateJavascript("javascript:outdent()", null)
            }
            TextFormatTool.IN_DENT -> { //增加段落缩进
                evaluateJavascript("javascript:indent()", null)
            }
            TextFormatTool.INSERT_IMG -> { // 图片上传
                // Backslashes are doubled first, so the backslashes added later for quotes and
                // line breaks are not doubled again. For example, <img src='a.png'> becomes <img
                // src=\'a.png\'> inside the single-quoted argument, and a null htmlString inserts
                // an empty string.
                evaluateJavascript("javascript:insertHTML('${htmlString.orEmpty().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}')", null)
            }
            else -> {
            }
        }
    }

    /**
     * 是否开启编辑文字
     */
    fun setAllowEdit(allowEdit: Boolean) {
        // Switches the page between editable and read-only by calling openEdit or closeEdit.
        if (allowEdit) { //开始编辑文本
            evaluateJavascript("javascript:openEdit()", null)
        } else { //不可编辑文本
            evaluateJavascript("javascript:closeEdit()", null)
        }
    }

    /**
     * 获取光标底部位置
     */
    fun getCursorBottom(bottom: (Float?) -> Unit) {
        try {
            evaluateJavascript("javascript:getCursorBottom()") {
                // toFloatOrNull turns a non-numeric result, such as the text null, into null
                // instead of throwing.
                bottom(it?.toFloatOrNull())
            }
        } catch (e: Exception) {

        }

    }


    /**
     * 当前触发的方式
     */
    enum class CurrentModel {
        NONE, TEXT_SELECT, CLICK, SCROLL
    }

    enum class ScrollDirection {
        LEFT, TOP, RIGHT, BOTTOM, NONE
    }
}
