/*
 * Shows an EPUB book's table of contents as an editable, draggable tree in a side panel, where
 * entries can be reordered, moved under another entry, added, removed and renamed. When the view
 * is created, the book's TOCReference objects from EpubViewModel are wrapped in TreeNode objects,
 * and every later edit changes that tree. refreshTable then rebuilds the TOCReference nesting from
 * the tree, recreates the NCX file, rewrites the OPF and TOC on a background coroutine and passes
 * the tree back to EpubTableAdapter. Tool buttons only post a TableOfContentTool to the view
 * model; the observer in initObserve does the edit, using the selection shared in
 * CommonHelper.checkedTreeNode. Showing and hiding also go through the view model, which slides
 * the root view in from the left or out to the left.
 */
package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabelix.base.ktx.addClickScale
import com.drabelix.base.ktx.safeShow
import com.drabelix.base.ktx.setMargins
import com.drabelix.reader.R
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.databinding.FragmentEpubTableBinding
import com.drabelix.reader.parser.epub.MyEpubWriter
import com.drabelix.reader.sync.syncBase.FileSyncUtils
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.EpubTableAdapter
import com.drabelix.reader.ui.core.dialog.EpubTableTitleEditDialog
import com.drabelix.reader.ui.core.table.TableOfContentTool
import com.drabelix.reader.ui.core.table.TreeNode
import com.drabelix.reader.ui.core.viewModel.EpubViewModel
import com.drabelix.reader.util.AppUtils

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Collections

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.domain.Spine
import nl.siegmann.epublib.domain.TOCReference
import nl.siegmann.epublib.domain.TableOfContents
import nl.siegmann.epublib.service.MediatypeService

/**
 * Registered with ARouter under this path so it can be created by path lookup.
 */
@Route(path = "/core/reader/epub/table")
class EpubTableFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentEpubTableBinding


    /**
     * Kept so onDestroy can dismiss a rename dialog that is still open; the dialog's dismiss
     * listener sets it back to null.
     */
    private var epubTableTitleEditDialog :EpubTableTitleEditDialog? = null
    /**
     * Invoked after a title tap has set a new spine position, so the host can load that HTML.
     */
    var loadNextHtmlCallback: (() -> Unit)? = null

    var getCurrentTableHref: (() -> String)? = null

    /**
     * Set once in initTableOfContents. Its value is a synthetic "目录" reference that refreshBookTOC
     * never writes out, so only its children become TOC entries. While it is null, refreshTable
     * does nothing.
     */
    private var tableRootNode: TreeNode? = null

    private var treeViewAdapter : EpubTableAdapter? = null

    /**
     * Scoped to the activity, so the reader and this panel share the same book, paths and
     * visibility state.
     */
    private val epubViewModel: EpubViewModel by activityViewModels()

    private companion object {
        // Held in the companion object, so writes queued by any instance of this fragment wait for
        // one another.
        private val tocWriteMutex = Mutex()
    }

    /**
     * Drag-only callback: rows move up or down and swiping is off. cardPicked and reset make sure
     * elevation is raised once per drag and lowered once after it.
     */
    private val tableTouchCallback = object : ItemTouchHelper.Callback() {
        private var reset = false
        private var cardPicked = true

        //设置滑动类型
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int = makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        )

        // Only allows swaps between siblings. If the target is not in the dragged node's parent
        // list it returns false and the row stays put. The model list is swapped first, then the
        // adapter rows, so the tree and the displayed order stay in step. Example: dragging the
        // child at index 2 onto its sibling at index 1 swaps them in parent.children; dragging it
        // onto a child of another parent is refused.
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val fromNode = (viewHolder as EpubTableAdapter.EditorTableViewHolder).treeNode
            val toNode = (target as EpubTableAdapter.EditorTableViewHolder).treeNode
            // A node without a parent, such as the root, cannot be moved.
            val fromParent = fromNode.parent ?: return false
            val fromList = fromParent.children ?: return false
            if (!fromList.contains(toNode)) {
                return false
            }
            val fromPosition = fromList.indexOf(fromNode)
            val toPosition = fromList.indexOf(toNode)
            Collections.swap(fromList, fromPosition, toPosition)
            // Adapter positions are flat list indices, not indices within the parent.
            treeViewAdapter?.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        // Swipe is disabled, so onSwiped below never has work to do.
        override fun isItemViewSwipeEnabled(): Boolean = false

        //滑动的回调类
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        // The first draw of a drag raises the row's elevation and clears cardPicked. After
        // clearView sets reset, the next draw lowers the elevation and re-arms cardPicked for the
        // next drag.
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean,
        ) {
            if (cardPicked) {
                if (viewHolder is EpubTableAdapter.EditorTableViewHolder) {
                    viewHolder.upTranslationZ()
                }
                cardPicked = false
            }
            if (reset) {
                if (viewHolder is EpubTableAdapter.EditorTableViewHolder) {
                    viewHolder.downTranslationZ()
                }
                cardPicked = true
                reset = false
            }
            super.onChildDraw(
                c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
        }

        // Collapses an expanded node when it is picked up, so its children are not shown between
        // rows while it moves. viewHolder is null when the drag ends, and that case is skipped.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (viewHolder != null) {
                val treeNode = (viewHolder as EpubTableAdapter.EditorTableViewHolder).treeNode
                if (treeNode.isExpanded) {
                    treeViewAdapter?.collapseNode(treeNode)
                }
            }

        }

        // Runs when a drag ends. It flags the elevation reset and persists the current order, even
        // if nothing moved.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            reset = true
            refreshTable()
        }
    }

    private val tableItemTouch = ItemTouchHelper(tableTouchCallback)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent; the fragment host attaches the returned root.
        binding = FragmentEpubTableBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initHelper resets the shared CommonHelper state before anything reads it.
        // initTableOfContents sets tableRootNode, and until then any refreshTable call does
        // nothing.
        initHelper()
        initView()
        initObserve()
        initTableOfContents()

    }

    /**
     * CommonHelper state is global. Editor mode is switched on, cut mode off and the selection
     * cleared, so no selection carries over from an earlier screen.
     */
    private fun initHelper() {
        CommonHelper.tableEditorMode = true
        CommonHelper.tableCutMode = false
        CommonHelper.checkedTreeNode.clear()
    }

    private fun initView() {
        // Quit deselects every checked node before clearing the list, so no node is left marked
        // selected, and then asks the view model to hide the panel.
        binding.btnQuit.setOnClickListener {
            //全部取消选择
            CommonHelper.checkedTreeNode.forEach {
                it.isSelected = false
            }
            CommonHelper.checkedTreeNode.clear()
            epubViewModel.switchTableVisibility(VisibleState.HIDE)
        }
        // 初始化
        refreshTableTool(
            listOf(
                TableOfContentTool.TABLE_CUT,
                TableOfContentTool.TABLE_ADD,
                TableOfContentTool.TABLE_REMOVE
            )
        )
    }

    /**
     * Tool buttons and visibility requests arrive here as LiveData values set through the view
     * model.
     */
    private fun initObserve() {
        // The NO_ANIMATION states call changeTableVisibility with its default duration of 0.
        epubViewModel.showTable.observe(viewLifecycleOwner) {
            when (it) {
                VisibleState.SHOW -> changeTableVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)

                VisibleState.HIDE -> changeTableVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)

                VisibleState.SHOW_NO_ANIMATION -> changeTableVisibility(true)

                VisibleState.HIDE_NO_ANIMATION -> changeTableVisibility(false)


                else -> {

                }
            }
        }

        epubViewModel.currentTableTool.observe(viewLifecycleOwner) {
            when (it) {
                TableOfContentTool.TABLE_CUT -> {
                    // Cut needs at least one selected chapter.
                    if (CommonHelper.checkedTreeNode.isEmpty()) {
                        Toast.makeText(
                            context,
                            "至少选择一个章节",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@observe
                    }
                    // Toggles cut mode: the first press enters it and asks the user to pick a
                    // target, the next press leaves it. The move itself happens in
                    // titleClickListener.
                    CommonHelper.tableCutMode = !CommonHelper.tableCutMode

                    if (CommonHelper.tableCutMode){
                        Toast.makeText(
                            context,
                            "请选择存放目录",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                TableOfContentTool.TABLE_REMOVE -> {
                    // Each selected node is taken out of its parent along with its whole subtree;
                    // refreshTable then writes the result.
                    CommonHelper.checkedTreeNode.forEach { treeNode ->
                        treeNode.parent?.removeChild(treeNode)
                    }
                    CommonHelper.checkedTreeNode.clear()
                    refreshTable()
                }

                // Add needs exactly one selected chapter and inserts a new blank chapter as that
                // chapter's first child.
                TableOfContentTool.TABLE_ADD -> {
                    if (CommonHelper.checkedTreeNode.isEmpty()) {
                        Toast.makeText(
                            context,
                            "至少选择一个章节",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@observe
                    }
                    if (CommonHelper.checkedTreeNode.size > 1) {
                        Toast.makeText(
                            context,
                            "最多选择一个章节",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@observe
                    }
                    // The file is written on IO. File name and resource id share one timestamp:
                    // millis 123 gives "text_123.html" and "item_123".
                    lifecycleScope.launch(Dispatchers.IO) {
                        val currentTime =  System.currentTimeMillis()
                        val fileName = "text_$currentTime.html"
                        var htmlFilePath = epubViewModel.relativeBasePath
                        // If relativeBasePath is null, no file is written but the node is still
                        // added below.
                        if (htmlFilePath != null) {
                           htmlFilePath = htmlFilePath + fileName
                            val tagBodyContent = CommonHelper.getBlankHtml()
                            try {
                                FileWriter(File(htmlFilePath), false).use { fw ->
                                    fw.write(tagBodyContent.html())
                                }
                                //同步文件
                                FileSyncUtils.fileSyncUpdate(File(htmlFilePath))
                            } catch (e: IOException) {
                                e.printStackTrace()
                                // If the write fails, this returns from the coroutine and no node
                                // is added.
                                return@launch
                            }

                        }
                        // Tree changes and the adapter refresh run on the main thread.
                        withContext(Dispatchers.Main) {
                            // The resource carries no bytes; its href points at the file written
                            // above.
                            val resource = Resource(
                                "item_$currentTime",
                                byteArrayOf(),
                                fileName,
                                MediatypeService.XHTML
                            )
                            val tReference = TOCReference("未命名章节", resource)
                            tReference.title = "未命名章节"
                            val currentNode = CommonHelper.checkedTreeNode.first()
                            val newNode = TreeNode(tReference)
                            // Index 0 makes it the first child, and the parent is expanded so the
                            // new entry is visible.
                            currentNode.addChild(newNode, 0)
                            currentNode.isExpanded = true
                            refreshTable()
                        }
                    }
                }

                else -> {

                }
            }
        }
    }


    /**
     * Writes the book files from the tree first, then gives the adapter the root as a one-element
     * list.
     */
    private fun refreshTable() {
        if (tableRootNode != null) {
            val tempTableRootNode = tableRootNode!!
            refreshBookTOC(tempTableRootNode)
            treeViewAdapter?.updateTreeNodes(listOf(tempTableRootNode))
        }
    }

    /**
     * Rebuilds the TOCReference hierarchy under a throwaway root and uses that root's children as
     * the new table of contents.
     */
    private fun refreshBookTOC(rootNode: TreeNode? = this@EpubTableFragment.tableRootNode) {
        if (rootNode == null) return
        //更新目录
        val tocReference = TOCReference()
        //不计算根目录
        getTOCReferenceByTreeNode(tocReference, rootNode)
        val newNavigation = TableOfContents(tocReference.children)
        // Falls back to "toc.ncx" when the book has no NCX resource.
        val ncxUrl = epubViewModel.epubBook?.ncxResource?.href ?: "toc.ncx"
        val tocFilePath = epubViewModel.relativeBasePath+ ncxUrl
        val tocFile = File(tocFilePath)
        // The NCX file is truncated on the calling thread, before the background write fills it.
        if (tocFile.exists()) tocFile.delete()
        tocFile.createNewFile()
        val newEpubBook = epubViewModel.epubBook
        newEpubBook?.apply {
            tableOfContents = newNavigation
            // epublib's Spine(TableOfContents) builds the spine from the TOC's unique resources,
            // so reading order follows the edited contents order.
            spine = Spine(newNavigation).apply {
                tocResource = Resource("ncx", byteArrayOf(), ncxUrl, MediaType("toc","ncx") )
            }
            // The writes run in GlobalScope on IO, so they keep going after the fragment is gone.
            // Overlapping refreshes run their writes one after another.
            GlobalScope.launch(Dispatchers.IO) {
                // Serialised by the shared mutex, so writes from overlapping refreshes do not
                // interleave in the OPF or TOC file.
                tocWriteMutex.withLock {
                    // The OPF path is fileBaseDir plus the OPF href; the TOC goes to the file
                    // recreated above.
                    MyEpubWriter.writerOpf(
                        this@apply,
                        File(epubViewModel.fileBaseDir + opfResource.href)
                    )

                    MyEpubWriter.writerToc(
                        this@apply,
                        tocFile,
                    )
                }
            }
        }
    }

    /**
     * Suppressed because the touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initTableOfContents() {
        binding.tableOfContents.apply {
            layoutManager = LinearLayoutManager(this@EpubTableFragment.context, LinearLayoutManager.VERTICAL, false)
            var x = 0
            var y = 0
            // Detects a tap on the list. ACTION_DOWN records the position, and ACTION_UP within 5
            // px on both axes hides the panel. Example: down at (100,200) and up at (103,198)
            // hides it; up at (100,210) does not. Returning false leaves scrolling and item clicks
            // to the RecyclerView.
            setOnTouchListener(View.OnTouchListener { v, event ->
                // 记录按下的位置，抬起时位移很小则视为点击空白处并隐藏目录
                if (event.action == MotionEvent.ACTION_DOWN) {
                    x = (event.x).toInt()
                    y = (event.y).toInt()
                }
                if (event.action == MotionEvent.ACTION_UP && v.id != 0) {
                    if (abs(x - event.x) <= 5 && abs(y - event.y) <= 5) {
                        epubViewModel.switchTableVisibility(VisibleState.HIDE)
                    }
                }
                false
            })
            //初始化目录,避免出现空引用
            val tReference =
                TOCReference("目录", Resource(""), "", epubViewModel.epubBook?.tableOfContents?.tocReferences ?: ArrayList())
            val rootNode = TreeNode(tReference)
            rootNode.isExpanded = true
            //设置需要初始化的适配的节点

            treeViewAdapter = EpubTableAdapter(requireContext())

            // Lets the adapter redraw a node's checked children as a range.
            treeViewAdapter?.refreshCheckedChild = {itemIndex, itemCount ->
                treeViewAdapter?.notifyItemRangeChanged(itemIndex, itemCount)
            }

            // Expand state toggles only for nodes that have children, but the full list is rebound
            // either way.
            treeViewAdapter?.stateChangeListener = {
                treeViewAdapter?.let {adapter ->
                    if (it.children.isNotEmpty()) {
                        val isExpanded = it.isExpanded
                        if (isExpanded) {
                            adapter.collapseNode(it)
                        } else {
                            adapter.expandNode(it)
                        }
                        it.isExpanded = !isExpanded
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            treeViewAdapter?.let {adapter ->
                adapter.titleClickListener = { node, _ ->
                    if (CommonHelper.tableCutMode && !CommonHelper.checkedTreeNode.contains(node)){
                        node.let {targetNode->
                            CommonHelper.checkedTreeNode.forEach {treeNode ->
                                treeNode.changeNoteAndChildrenSelect(false)
                                // 移除自身，添加到目标节点
                                treeNode.parent?.removeChild(treeNode)
                                // Moved nodes are appended after the target's existing children.
                                targetNode.addChild(treeNode)
                            }
                        }
                        CommonHelper.checkedTreeNode.clear()
                        CommonHelper.tableCutMode = false
                        // 自动展开
                        node.isExpanded = true
                        refreshTable()
                    }else {
                        epubViewModel.epubBook?.let {book ->
                            val href = (node.value as TOCReference).completeHref.split("#")
                            if (href.isNotEmpty()) {
                                for ((i, spineReference) in book.spine.spineReferences.withIndex()) {
                                    if ((spineReference.resource?.href == href[0])) {
                                        val id = if (href.size > 1) href[1] else null
                                        epubViewModel.setSpainPosition(i, id)
                                        loadNextHtmlCallback?.invoke()
                                    }
                                }
                            }
                        }
                        // Hides the panel after every tap outside cut mode, even if no spine entry
                        // matched.
                        epubViewModel.switchTableVisibility(VisibleState.HIDE)
                    }
                }


                // Opens the dialog pre-filled with the current title, or an empty string. The
                // result sets the title on the node's TOCReference, persists the change and closes
                // the dialog.
                adapter.titleEditCallback = {
                    var title = ""
                    if (it.value as? TOCReference != null) {
                        title = (it.value as TOCReference).title ?: ""
                    }
                    epubTableTitleEditDialog = EpubTableTitleEditDialog(title).apply {
                        resultCallback = { titleString->
                            // 获取节点
                            val currentNode = (it.value as TOCReference)
                            currentNode.title = titleString
                            refreshTable()
                            dismiss()
                        }

                        setOnDismissListener {
                            epubTableTitleEditDialog = null
                        }
                    }
                    epubTableTitleEditDialog?.safeShow(parentFragmentManager,EpubTableTitleEditDialog.TAG)
                }
            }
            // The adapter is set before the tree is built and handed to it below.
            adapter = treeViewAdapter

            val rootNode0 = getTreeNodeListForTable(rootNode)
            tableRootNode = rootNode0
            treeViewAdapter?.updateTreeNodes(listOf(rootNode0))
            // Drag support is attached only after the tree has been loaded.
            tableItemTouch.attachToRecyclerView(this)

        }

    }

    /**
     * Rebuilds the toolbar from the given list. Each button only posts its tool to the view model,
     * and the observer in initObserve carries out the action.
     */
    private fun refreshTableTool(tableOfContentToolList: List<TableOfContentTool>) {
        binding.tableToolContent.removeAllViews()
        tableOfContentToolList.forEach {
            val iv = ImageView(AppUtils.appContext).apply {
                setImageDrawable(AppUtils.getDrawable(it.resId))
                layoutParams = LinearLayout.LayoutParams(
                    CommonHelper.dp_136,
                    CommonHelper.dp_136
                ).apply { gravity = Gravity.CENTER }
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                isClickable = true
                addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
                CommonHelper.dp_36.let {
                    setPadding(it, it, it, it)
                }
                setMargins(CommonHelper.dp_43, CommonHelper.dp_0, CommonHelper.dp_43, CommonHelper.dp_0)
                background = AppUtils.getDrawable(R.drawable.bg_tool_bar_level_one)
                setOnClickListener { _ ->
                    epubViewModel.changeCurrentTableTool(it)
                }
            }
            binding.tableToolContent.addView(iv)
        }
    }

    /**
     * Builds the tree recursively. Each child reference with a resource gets a TreeNode, and its
     * anchor is recorded in spain2TableMap under its file href; then each new node is expanded the
     * same way. References without a resource are skipped along with their subtrees. Example:
     * "a.html#p1", "a.html#p2", "b.html" give a.html → {p1, p2} and b.html → {}. Sets already in
     * the map are reused, so repeat calls add to them.
     */
    private fun getTreeNodeListForTable(treeNode: TreeNode): TreeNode {
        (treeNode.value as TOCReference).children?.forEach {
            if (it.resource != null) {
                val linkTo = it.completeHref.split("#")
                val idList= (epubViewModel.spain2TableMap[linkTo[0]] ?: mutableSetOf<String>()).apply {
                    if (linkTo.size > 1) add(linkTo[1])
                }
                epubViewModel.spain2TableMap[linkTo[0]] = idList
                treeNode.addChild(TreeNode(it))
            }
        }
        treeNode.children.forEach {
            getTreeNodeListForTable(it)
        }
        return treeNode
    }


    // 将树节点的子节点结构写入 templateTreeNode 的子 TOCReference 中
    private fun getTOCReferenceByTreeNode(
        templateTreeNode: TOCReference,
        tree: TreeNode,
    ) {
        // Reuses each node's TOCReference and clears its old children before re-adding them in
        // tree order. Without the clear, a moved entry would appear both under its old parent and
        // its new one.
        tree.children.forEach {
            val reference = (it.value as TOCReference).apply {
                this.children.clear()
            }
            templateTreeNode.addChildSection(reference)
            //是否需要继续添加
            if (it.children.isNotEmpty()) {
                getTOCReferenceByTreeNode(reference, it)
            }
        }
    }

    /**
     * Animates view.x from -width to 0 to show and from 0 to -width to hide. Example: with width
     * 600, showing runs x from -600 to 0. The view becomes VISIBLE when a show starts and
     * INVISIBLE only when a hide ends.
     */
    private fun changeTableVisibility(isShow: Boolean, animationTime: Long = 0) {
        val view = binding.root
        val changeStart = if (isShow) floatArrayOf(-view.width.toFloat(), 0f)
        else floatArrayOf(0f, -view.width.toFloat())
        val propertyDrawerInto =
            ValueAnimator.ofFloat(*changeStart)
                .apply {
                    this.duration = animationTime
                    addUpdateListener {
                        view.x = it.animatedValue as Float
                    }
                    this.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            if (isShow)
                                view.visibility = View.VISIBLE

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (isShow.not())
                                view.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                }
        propertyDrawerInto.start()
    }

    /**
     * Dismisses a rename dialog that is still open when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        epubTableTitleEditDialog?.dismiss()
    }


}
