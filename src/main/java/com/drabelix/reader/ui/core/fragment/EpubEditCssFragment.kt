/*
 * Lets the user build a custom stylesheet for the open EPUB by dragging attribute views from an
 * attribute list onto the selected tag view. On creation it loads the book's stylesheets that
 * still exist in the database and selects the first one. Observers on the CSS view model then
 * rebuild the tag list and attribute list whenever the current stylesheet or tag changes. The
 * shared dragViewInfo field carries the dragged view and attribute from the long-press handler to
 * the drag listeners. Quitting writes the stylesheet to a file and the database, fires
 * needReloadListener, and slides the panel out.
 */
package com.drabelix.reader.ui.core.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.css.CssAttrView
import com.drabelix.reader.component.view.css.CssTagView
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.FragmentCssEditorBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Css
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.entity.CssTag
import com.drabelix.reader.ui.core.entity.DragViewInfo
import com.drabelix.reader.ui.core.viewModel.EpubCssViewModel
import com.drabelix.reader.ui.core.viewModel.EpubViewModel
import com.drabelix.reader.ui.core.window.EpubCssAttrWindow
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpubEditCssFragment : BaseFragment() {

    lateinit var binding: FragmentCssEditorBinding

    /**
     * This view model is scoped to this fragment, while epubViewModel is shared with the host
     * activity, which is where the panel's visibility and the open book live.
     */
    private val epubCssViewModel by viewModels<EpubCssViewModel>()
    private val epubViewModel by activityViewModels<EpubViewModel>()

    // 退出后需要重新加载epub的回调
    var needReloadListener: (() -> Unit)? = null

    // 拖动的view信息
    private var dragViewInfo: DragViewInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCssEditorBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and observers are wired before the asynchronous load starts, so the stylesheet
        // that initTagList selects rebuilds the lists through the observers.
        initView()
        initObserve()
        initTagList()
    }

    private fun initView() {
        binding.btnQuit.setOnClickListener {
            val currentCss = epubCssViewModel.currentCss.value
            if (currentCss != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    // The path is built by plain concatenation, so FileConfig.filesDir must end
                    // with a separator; a stylesheet with id 3 becomes "custom3.css" there, and
                    // its contents are overwritten.
                    val cssFilePath =
                        FileConfig.filesDir + "custom${currentCss.id}.css"
                    val cssFile = File(cssFilePath)
                    if (!cssFile.exists()) {
                        cssFile.createNewFile()
                    }
                    val cssString = Css.getCssStringByCss(currentCss)
                    cssFile.writeText(cssString)
                    BookDatabase.database.cssDao().insertCss(currentCss)
                    // The reload callback runs only after the file and the database row are
                    // written, so a reload sees the edited stylesheet.
                    withContext(Dispatchers.Main) {
                        needReloadListener?.invoke()
                    }
                }
            } else {
                needReloadListener?.invoke()
            }
            // The hide request is sent at once and does not wait for the background save to
            // finish.
            epubViewModel.switchStyleToolVisibility(VisibleState.HIDE)
        }

        // Returning true keeps the root registered for the whole drag. The source attribute view
        // is hidden while its shadow moves and is shown again when the drag ends.
        binding.root.setOnDragListener { _, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    dragViewInfo?.dragView?.visibility = View.INVISIBLE
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    dragViewInfo?.dragView?.visibility = View.VISIBLE
                }

                else -> {}
            }
            true
        }
    }

    private fun initObserve() {
        epubViewModel.showStyleTool.observe(viewLifecycleOwner) {
            // The animated states use the default duration; the NO_ANIMATION states pass 0, so the
            // panel jumps into place.
            when (it) {
                VisibleState.SHOW -> changeStyleToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeStyleToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeStyleToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeStyleToolVisibility(false)
                else -> {}
            }
        }

        epubCssViewModel.currentCss.observe(viewLifecycleOwner) {
            refreshCssTagList(it.cssTags)
        }

        epubCssViewModel.currentTag.observe(viewLifecycleOwner) {
            refreshCssAttrList(it)
        }
    }

    private fun initTagList() {
        lifecycleScope.launch(Dispatchers.IO) {
            val currentEpub = epubViewModel.epub
            val cssList = BookDatabase.database.cssDao().getCssList()
            // 只保留数据库中仍存在的css
            val existCssList = cssList.filter { it.id in currentEpub.cssIds }
            // requireNoNulls throws if any stored stylesheet has a null id.
            currentEpub.cssIds = existCssList.map { it.id }.requireNoNulls()
            BookDatabase.database.epubDao().insertEpubList(listOf(currentEpub))
            // With no surviving stylesheet, nothing is selected and both lists stay empty.
            if (existCssList.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    epubCssViewModel.setCurrentCss(existCssList.first())
                }
            }
        }
    }

    private fun refreshCssTagList(cssTagList: List<CssTag>) {
        // The view can fire after the fragment is detached, so a missing context skips the
        // rebuild.
        val context = getContext() ?: return
        binding.cssTagList.removeAllViews()
        for (cssTag in cssTagList) {
            val cssTagView = CssTagView(context)
            cssTagView.setCssTag(cssTag)

            // 选中这个css标签
            cssTagView.rootClickListener = {
                epubCssViewModel.setCurrentTag(cssTag)
            }

            cssTagView.setDragViewInfo = {
                dragViewInfo = it
            }

            // Returning false for any tag other than the current one means that view gets no
            // further events for this drag, so attributes can only land on the selected tag.
            cssTagView.setOnDragListener { _, event ->
                // 防止拖动到非当前css标签中
                if (cssTag != epubCssViewModel.currentTag.value) {
                    return@setOnDragListener false
                }
                when (event.action) {
                    // The attribute is added on entry and removed on exit, so it stays on the tag
                    // only if the drag ends while over it.
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        val dragViewInfo = dragViewInfo
                        if (dragViewInfo != null) {
                            cssTag.attributes.add(dragViewInfo.cssAttribute)
                            cssTagView.setSelectedStatus(true)
                        }
                    }

                    DragEvent.ACTION_DRAG_EXITED -> {
                        val dragViewInfo = dragViewInfo
                        if (dragViewInfo != null) {
                            cssTag.attributes.remove(dragViewInfo.cssAttribute)
                            cssTagView.setSelectedStatus(false)
                        }
                    }

                    // After any drag ends, the tag view is redrawn. The attribute list is rebuilt
                    // without the tag's attributes, so a dropped attribute leaves it. dragViewInfo
                    // is not cleared here.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        if (dragViewInfo != null) {
                            cssTagView.setCssTag(cssTag)
                            epubCssViewModel.currentTag.value?.let {
                                refreshCssAttrList(it)
                            }
                        }
                    }

                    else -> {}
                }
                true
            }

            binding.cssTagList.addView(cssTagView)
        }
    }

    private fun refreshCssAttrList(cssTag: CssTag) {
        val context = getContext() ?: return
        binding.cssAttrList.removeAllViews()
        // The attribute list is rebuilt from the tag name each time, minus the attributes the tag
        // already holds, compared by equality.
        val cssAttrList = CssTag.getAttributesByTagName(cssTag.tagName)
        cssAttrList.removeAll(cssTag.attributes)
        for (cssAttr in cssAttrList) {
            val cssAttrView = CssAttrView(context)
            // Tapping a value opens an editor window below the view, and its result redraws the
            // view with the edited attribute.
            cssAttrView.cssAttrValueOnClickListener = {
                val epubCssAttrWindow = EpubCssAttrWindow(context, cssAttr)
                epubCssAttrWindow.resultCallback = {
                    cssAttrView.setCssAttribute(cssAttr)
                    epubCssAttrWindow.dismiss()
                }
                epubCssAttrWindow.showAsDropDown(cssAttrView)
            }
            cssAttrView.setCssAttribute(cssAttr)

            cssAttrView.setPadding(
                CommonHelper.dp_8, CommonHelper.dp_20, CommonHelper.dp_8, CommonHelper.dp_20
            )

            // 长按触发拖动的ui效果
            cssAttrView.setOnLongClickListener { view ->
                // 记录拖动的view
                dragViewInfo = DragViewInfo(cssAttrView, cssAttr)
                val dragShadowBuilder = View.DragShadowBuilder(view)
                // The clip data is empty because the attribute travels in dragViewInfo rather than
                // in the drag payload.
                val clipData = ClipData.newPlainText("clipData", "")
                // startDragAndDrop needs API 24; older versions fall back to startDrag with the
                // same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(
                        clipData, dragShadowBuilder, null, 0
                    )
                } else {
                    view.startDrag(clipData, dragShadowBuilder, null, 0)
                }
                true
            }
            binding.cssAttrList.addView(cssAttrView)
        }
    }

    /**
     * 改变风格工具的可见性
     * @param isShow 是否显示
     */
    private fun changeStyleToolVisibility(isShow: Boolean, animationTime: Long = 0) {
        // Slides the panel horizontally between off-screen left (-width) and 0. With width 1080,
        // showing animates x from -1080 to 0 and hiding from 0 to -1080. The view is made visible
        // at the start of a show and invisible at the end of a hide. If the root has not been laid
        // out yet, width is 0 and the panel does not move.
        val root = binding.root
        val width = root.width.toFloat()
        val fromX = if (isShow) -width else 0f
        val endX = if (isShow) 0f else -width
        val translateAnimation = ValueAnimator.ofFloat(fromX, endX).apply {
            duration = animationTime
            addUpdateListener {
                val value = it.animatedValue
                root.x = value as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (isShow) {
                        root.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!isShow) {
                        root.visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
        }
        translateAnimation.start()
    }
}
