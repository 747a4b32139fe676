/*
 * Shows an EPUB table of contents as a flat RecyclerView list built from a tree of TreeNode
 * objects. rootsNodes holds the visible rows in depth-first order: each node is followed by its
 * children's rows only while it is expanded, and updateNodes, expandNode and collapseNode rewrite
 * that list in place. The expand and collapse methods only change the list and return the node's
 * row index, so the caller must send the matching notify call. Row binding reads the shared
 * CommonHelper editor and cut flags and keeps CommonHelper.checkedTreeNode in step with checkbox
 * changes, while clicks go out through the nullable callback fields.
 */
package com.drabelix.reader.ui.core.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemEpubTableBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.table.TreeNode
import com.drabelix.reader.util.AppUtils
import nl.siegmann.epublib.domain.TOCReference
import java.util.LinkedList

class EpubTableAdapter(val context: Context) :
    RecyclerView.Adapter<EpubTableAdapter.EditorTableViewHolder>() {

    // 嵌套数据列表
    private val rootsNodes = mutableListOf<TreeNode>()

    inner class EditorTableViewHolder(val binding: ItemEpubTableBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val tableContent: ConstraintLayout = binding.tableContent
        val tableTitle: TextView = binding.tableTitle
        val tableState: ImageView = binding.tableState
        val tableEditTitle: ImageView = binding.optionEditTitle
        // Set on every bind, so reading it before the holder is first bound throws
        // UninitializedPropertyAccessException.
        lateinit var treeNode: TreeNode
        val checkBox: CheckBox = binding.checkbox


        // 触发长按效果
        fun upTranslationZ() {
            // Raises the row from 0 to 40 along Z and gives it a translucent white background as
            // the animation starts, so the lifted row stands apart.
            val animator = ValueAnimator.ofFloat(0F, ITEM_TRANSLATION_Z_WITH_LONG_PRESS)
            animator.addUpdateListener { valueAnimator: ValueAnimator ->
                tableContent.translationZ = valueAnimator.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    tableContent.background =
                        ColorDrawable(AppUtils.getColor(R.color.white_70))
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }

        // 解除长按效果
        fun downTranslationZ() {
            // Does nothing when the row is already flat; otherwise it animates from the current
            // elevation back to 0.
            if (tableContent.translationZ != 0F) {
                val animator = ValueAnimator.ofFloat(tableContent.translationZ, 0F)
                animator.addUpdateListener { valueAnimator: ValueAnimator ->
                    tableContent.translationZ = valueAnimator.animatedValue as Float
                }
                animator.start()
            }
        }
    }

    /**
     * 刷新子节点的选中状态
     */
    var refreshCheckedChild: ((position: Int, childNum: Int) -> Unit)? = null
    /**
     * Called when the arrow is tapped; the adapter does not expand or collapse on its own, so the
     * listener must call expandNode or collapseNode and notify.
     */
    var stateChangeListener: ((TreeNode) -> Unit)? = null
    var titleClickListener: ((TreeNode, View) -> Unit)? = null
    var titleEditCallback: ((TreeNode) -> Unit)? = null

    companion object {
        const val ITEM_TRANSLATION_Z_WITH_LONG_PRESS = 40F
        /**
         * Left padding in pixels per tree level; it lives in the companion, so a change affects
         * the rows of every instance on their next bind.
         */
        var nodePadding = 50
    }

    /**
     * Replaces the visible rows with nodes exactly as given, without adding expanded children and
     * without notifying the view.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setRootsNodes(nodes: List<TreeNode>) {
        rootsNodes.apply {
            clear(); addAll(nodes)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorTableViewHolder {
        val binding = ItemEpubTableBinding.inflate(LayoutInflater.from(context), parent, false)
        return EditorTableViewHolder(binding)
    }


    @SuppressLint("NotifyDataSetChanged", "ResourceType")
    override fun onBindViewHolder(holder: EditorTableViewHolder, position: Int) {
        // 获取当前节点
        val node = rootsNodes[position]

        // 根据层级重新设置内边距，突出显示
        val padding = node.level * nodePadding
        // Only the left padding changes and the other three are read back so the layout's values
        // are kept; for example, level 2 with nodePadding 50 gives 100 px.
        val viewPaddingTop = holder.itemView.paddingTop
        val viewPaddingRight = holder.itemView.paddingRight
        val viewPaddingBottom = holder.itemView.paddingBottom
        holder.itemView.setPadding(padding, viewPaddingTop, viewPaddingRight, viewPaddingBottom)


        // The last row gets no background and all others the unselected one; a selected node
        // overrides this further down.
        if (position != rootsNodes.size - 1) holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        else holder.tableContent.background = null
        // 绑定数据
        holder.treeNode = node

        // 编辑标题
        val optionEditContainer = holder.tableEditTitle
        optionEditContainer.visibility = View.VISIBLE
        optionEditContainer.setOnClickListener(AntiShakeClickListener {
            titleEditCallback?.invoke(node)
        })

        // The listener is attached before isChecked is assigned below, so that assignment fires
        // it; returning early when the state already matches stops a rebind from toggling the node
        // or refreshing the list again.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == node.isSelected) return@setOnCheckedChangeListener
            node.isSelected = isChecked
            // Children take the parent's new state, then every row is rebound so any visible child
            // rows redraw.
            changeChildrenSelected(node.children, isChecked)
            notifyDataSetChanged()
            holder.tableTitle.isSelected = node.isSelected

            if (isChecked) CommonHelper.checkedTreeNode.add(node)
            else CommonHelper.checkedTreeNode.remove(node)


            // 表示子节点还在展开
            if (node.isExpanded && node.children.size > 0) {
                // Passes the row right after this node and the count of its direct children, so
                // the caller can refresh those rows.
                refreshCheckedChild?.invoke(position + 1, node.children.size)
            }
        }

        holder.checkBox.isGone = !CommonHelper.tableEditorMode
        holder.checkBox.isChecked = node.isSelected
        // Selected rows are dimmed only while both the editor and cut modes are on.
        if (CommonHelper.tableEditorMode && CommonHelper.tableCutMode &&
            node.isSelected
        ) {
            holder.itemView.alpha = 0.6F
        } else {
            holder.itemView.alpha = 1.0F
        }

        if (node.isSelected)
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_selected)
        else if (position != rootsNodes.size - 1)
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        else holder.tableContent.background = null

        // 设置标题
        val title = (node.value as TOCReference).title
        // The title comes from casting node.value to TOCReference, which throws ClassCastException
        // for any other value type.
        holder.tableTitle.text = title

        // 处理折叠和展开图标
        if (node.children.isEmpty()) {
            // INVISIBLE, unlike GONE, keeps the arrow's space in the layout for leaf nodes.
            holder.tableState.visibility = View.INVISIBLE
        } else {
            holder.tableState.visibility = View.VISIBLE
            val drawableText = if (node.isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_right
            holder.tableState.setImageResource(drawableText)
        }

        // 处理是否展开/折叠
        holder.tableState.setOnClickListener {
            stateChangeListener?.invoke(node)
        }

        // 处理点击跳转逻辑
        holder.tableTitle.setOnClickListener {
            titleClickListener?.invoke(node, it)
        }

    }

    override fun getItemCount(): Int = rootsNodes.size

    /**
     *  改变子节点的选中状态
     */
    private fun changeChildrenSelected(children: List<TreeNode>, isSelected: Boolean) {
        // Each direct child is dropped from CommonHelper.checkedTreeNode, so the list records the
        // toggled parent rather than these children.
        children.forEach {
            it.changeNoteAndChildrenSelect(isSelected)
            CommonHelper.checkedTreeNode.remove(it)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Only animates the move; rootsNodes is not reordered here, so the caller must change the
        // data to match.
        notifyItemMoved(fromPosition, toPosition)
    }


    @SuppressLint("NotifyDataSetChanged")
    fun updateTreeNodes(nodes: List<TreeNode>) {
        updateNodes(nodes)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the visible rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun get(index: Int): TreeNode = rootsNodes[index]

    /**
     * 使用新的集合刷新根节点，然后根据其中的折叠情况刷新每个根节点中的子节点
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateNodes(newNodes: List<TreeNode>) {
        // Rebuilds the visible rows from scratch without notifying; updateTreeNodes adds the
        // notify.
        rootsNodes.clear()
        addNodes(newNodes)
    }

    private fun addNodes(newNodes: List<TreeNode>) {
        // Depth-first: each node is added, then its subtree only if expanded; for roots A
        // (expanded, children A1, A2) and B the rows become A, A1, A2, B.
        for (node in newNodes) {
            rootsNodes.add(node)
            if (node.isExpanded) {
                addNodes(node.children)
            }
        }
    }

    /**
     * 折叠指定节点的子节点
     */
    @SuppressLint("NotifyDataSetChanged")
    fun collapseNode(node: TreeNode): Int {

        // Returns -1 when the node is not visible; an already collapsed node leaves the list
        // unchanged but still returns its row.
        val position = rootsNodes.indexOf(node)
        if (position != -1 && node.isExpanded) {
            node.isExpanded = false
            val queue = LinkedList(node.children)

            // 先折当前节点，在根节点中一定会有该节点的一级子目录，把这些一级目录挑出来。
            rootsNodes.removeAll(node.children)

            // Because rows are in depth-first order, descendants always follow their ancestors, so
            // one forward pass finds every visible descendant whose parent is already queued.
            // Example: rows A, A1, A1a, B collapsing A: A1 is removed, A1a's parent A1 is queued
            // so A1a is queued, B is not, leaving A, B.
            for (i in position + 1..<rootsNodes.size) {
                val n = rootsNodes[i]
                if (queue.contains(n.parent)) {
                    queue.add(n)
                    queue.addAll(n.children)
                }
            }
            // Removes every queued row; queued nodes that were not visible are simply not found.
            rootsNodes.removeAll(queue)

        }
        return position
    }


    /**
     * 展开指定节点，只展开下级节点
     */
    @SuppressLint("NotifyDataSetChanged")
    fun expandNode(node: TreeNode?): Int {
        // A null node is never in the list, so indexOf gives -1 and the !! below is only reached
        // for a visible node.
        val position = rootsNodes.indexOf(node)
        if (position != -1) {
            if (!node!!.isExpanded) {
                node.isExpanded = true
                // Direct children go right after the node, then children that were already
                // expanded get their own subtrees back.
                rootsNodes.addAll(position + 1, node.children)
                for (child in node.children) {
                    if (child.isExpanded) {
                        // Each call looks the child up again because inserting an earlier
                        // sibling's subtree shifts the later siblings down.
                        updateExpandedNodeChildren(child)
                    }
                }
            }
        }
        return position
    }

    /**
     * 递归更新根节点，将已展开的节点的子节点添加到根节点中
     */
    private fun updateExpandedNodeChildren(node: TreeNode) {
        // Requires the node to be visible and expanded; it inserts the children after the node and
        // repeats for each expanded child, keeping depth-first order.
        val position = rootsNodes.indexOf(node)
        if (position != -1 && node.isExpanded) {
            rootsNodes.addAll(position + 1, node.children)
            for (child in node.children) {
                if (child.isExpanded) {
                    updateExpandedNodeChildren(child)
                }
            }
        }
    }

}
