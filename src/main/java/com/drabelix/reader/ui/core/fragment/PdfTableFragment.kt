/*
 * Shows a PDF's outline as an expandable tree in a panel that slides in from the left, and passes
 * taps on entries back to the host. When the view is created it resets the shared selection state
 * in CommonHelper, wires the quit button, starts observing the view model's showTable value, and
 * builds a TreeNode tree that mirrors the pdfDocument outline recursively. Tapping a title either
 * moves the nodes checked in CommonHelper under the tapped node while cut mode is on, or hands a
 * PDOutlineItem to onTableClickCallback. Hiding goes through pdfViewModel.switchTableVisibility,
 * and the observer turns each showTable value into a slide animation.
 */
package com.drabelix.reader.ui.core.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.databinding.FragmentPdfTableBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.PdfTableAdapter
import com.drabelix.reader.ui.core.table.TreeNode
import com.drabelix.reader.ui.core.viewModel.PdfViewModel
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode
import kotlin.math.abs

/**
 * book目录展示的fragment
 */
class PdfTableFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so the document and showTable state are the same instances the
     * reader screen uses.
     */
    private val pdfViewModel: PdfViewModel by activityViewModels()
    /**
     * Kept with tableRootNode so refreshTable can push the tree again after cut-mode moves. Both
     * are null until initTableOfContents runs.
     */
    private var treeViewAdapter: PdfTableAdapter? = null
    private var tableRootNode: TreeNode? = null

    /**
     * Set by the host and called with the tapped outline entry just before the panel is hidden. If
     * it is null, a tap only hides the panel.
     */
    var onTableClickCallback: ((PDOutlineItem) -> Unit)? = null
    lateinit var binding: FragmentPdfTableBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPdfTableBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHelper()
        initView()
        initObserve()
        initTableOfContents()
    }

    /**
     * Resets the process-wide CommonHelper state on each view creation, so cut mode or checked
     * nodes left from an earlier table do not carry over.
     */
    private fun initHelper() {
        CommonHelper.tableEditorMode = true
        CommonHelper.tableCutMode = false
        CommonHelper.checkedTreeNode.clear()
    }

    private fun initView() {
        // Clears each checked node's isSelected flag before hiding. The checked list itself is
        // only emptied by initHelper or by a cut.
        binding.btnQuit.setOnClickListener {
            CommonHelper.checkedTreeNode.forEach {
                it.isSelected = false
            }
            pdfViewModel.switchTableVisibility(VisibleState.HIDE)
        }
    }

    /**
     * Maps each VisibleState to a slide. The NO_ANIMATION states use a zero duration so the panel
     * jumps straight to its end position, and any other value is ignored.
     */
    private fun initObserve() {
        pdfViewModel.showTable.observe(viewLifecycleOwner) {
            when (it) {
                VisibleState.SHOW -> {
                    changeTableVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                }

                VisibleState.HIDE -> {
                    changeTableVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                }

                VisibleState.SHOW_NO_ANIMATION -> {
                    changeTableVisibility(true)
                }

                VisibleState.HIDE_NO_ANIMATION -> {
                    changeTableVisibility(false)
                }

                else -> {

                }
            }
        }
    }

    private fun refreshBookTOC(treeNode: TreeNode) {
    }

    /**
     * Resubmits the whole root as a one-item list so the adapter redraws after nodes have moved.
     * It does nothing before the tree is built.
     */
    private fun refreshTable() {
        if (tableRootNode != null) {
            refreshBookTOC(tableRootNode!!)
            treeViewAdapter?.updateTreeNodes(listOf(tableRootNode!!))
        }
    }

    fun initTableOfContents() {
        // 设置布局管理器
        binding.tableOfContents.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Touch-down position, captured by the listener lambda and compared at touch-up.
        var currentX = 0
        var currentY = 0

        // 点击目录空白处（按下与抬起位置基本不变）时隐藏目录
        binding.tableOfContents.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                currentX = event.x.toInt()
                currentY = event.y.toInt()
            }
            if (event.action == MotionEvent.ACTION_UP) {
                // A down at (100, 40) and an up at (103, 44) differ by at most 5 on both axes, so
                // this counts as a tap on the list and hides the panel. A move of 6 px or more
                // counts as a scroll. Returning false still lets the RecyclerView scroll and
                // deliver item clicks.
                if (v.id != 0 && abs((currentX - event.x)) <= 5.0f && abs(currentY - event.y) <= 5.0f) {
                    pdfViewModel.switchTableVisibility(
                        VisibleState.HIDE
                    )
                }
            }
            false
        })

        // A PDF without an outline gets an empty PDDocumentOutline, so the tree has a root with no
        // children instead of null.
        val root = pdfViewModel.pdfDocument.documentCatalog.documentOutline ?: PDDocumentOutline()
        val tableTree =  TreeNode(root)
        tableTree.isExpanded = true
        val adapter = PdfTableAdapter(requireContext())
        adapter.let { tempAdapter ->
            tempAdapter.refreshCheckedChild = { start, count ->
                treeViewAdapter?.let {
                    it.notifyItemRangeChanged(
                        start,
                        count
                    )
                }
            }

            // Toggles only nodes that have children, then redraws every row because expanding or
            // collapsing changes the row count.
            tempAdapter.stateChangeListener = { currentItem: TreeNode ->
                treeViewAdapter?.run {
                    if (currentItem.children.isNotEmpty()) {
                        //如果当前recyclerView当节点可以伸缩
                        if (currentItem.isExpanded) {
                            collapseNode(currentItem)
                        } else {
                            expandNode(currentItem)
                        }
                    }

                    notifyDataSetChanged()
                }
            }

            // In cut mode, tapping a node that is not itself checked moves every checked node,
            // deselecting it and its children, under the tapped node, then leaves cut mode and
            // expands the target. Otherwise only PDOutlineItem values navigate, so a tap on the
            // PDDocumentOutline root does nothing.
            tempAdapter.titleClickListener = { currentItem: TreeNode, _: View ->
                val findTreeNode = CommonHelper.checkedTreeNode.contains(currentItem)
                if (CommonHelper.tableCutMode && !findTreeNode) {
                    CommonHelper.checkedTreeNode.forEach {
                        it.changeNoteAndChildrenSelect(false)
                        it.parent?.removeChild(it)
                        currentItem.addChild(it)
                    }

                    CommonHelper.checkedTreeNode.clear()
                    CommonHelper.tableCutMode = false
                    currentItem.isExpanded = true
                    refreshTable()
                } else {
                    val currentItemValue = currentItem.value
                    if(currentItemValue is PDOutlineItem) {
                        onTableClickCallback?.invoke(currentItemValue)
                        pdfViewModel.switchTableVisibility(VisibleState.HIDE)
                    }
                }
            }

            treeViewAdapter = adapter
            binding.tableOfContents.adapter = treeViewAdapter
            // Fills tableTree's children in place, and the returned node is that same instance.
            tableRootNode = getTreeNodeListForTable(tableTree)
            treeViewAdapter?.updateTreeNodes(listOf(tableRootNode!!))
        }
    }

    /**
     * Works depth-first: it adds one TreeNode per outline child, then recurses into each one. An
     * outline A(A1, A2), B becomes root→A→A1, A2 and root→B. The cast relies on PDOutlineItem
     * being a PDOutlineNode.
     */
    private fun getTreeNodeListForTable(treeNode: TreeNode) : TreeNode {
        val outline :PDOutlineNode = treeNode.value as PDOutlineNode
        if(outline.children() != null) {
            outline.children().forEach {
                treeNode.addChild(TreeNode(it))
            }
        }
        for (childTree in treeNode.children) {
            getTreeNodeListForTable(childTree)
        }
        return treeNode
    }

    /**
     * Slides the root view horizontally between -width (off screen to the left) and 0. For a 720
     * px panel, showing animates x from -720 to 0 and hiding animates it from 0 to -720. The view
     * becomes VISIBLE at the start of a show but INVISIBLE only at the end of a hide, so it stays
     * visible while it slides out.
     */
    private fun changeTableVisibility(
        isShow: Boolean,
        animationTime: Long = 0
    ) {
        val v = binding.root
        val show = isShow;
        var currentStart = -v.width.toFloat();
        var currentEnd = 0.0f;
        if (show) {
            currentStart = -v.width.toFloat();
            currentEnd = 0.0f;
        } else {
            currentStart = 0.0f;
            currentEnd = -v.width.toFloat();
        }

        var animator: ValueAnimator = ValueAnimator.ofFloat(currentStart, currentEnd);
        animator.setDuration(animationTime);
        animator.addUpdateListener (AnimatorUpdateListener {
            v.setX(it.getAnimatedValue() as Float);
        });

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (show) {
                    v.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!show) {
                    v.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })


        animator.start();
    }
}
