/*
 * Shows a PDF outline tree as a flat list of visible rows. rootsNodes keeps depth-first order,
 * with each node followed by its descendants only while it is expanded. updateNodes and
 * updateTreeNodes rebuild that list from the top-level nodes. expandNode and collapseNode splice a
 * subtree in or out and return the node's index, so the caller can tell the view what changed.
 * Binding indents each row by tree level, shows selection and the expand arrow, and passes arrow
 * and title taps to the callbacks.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemPdfTableBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.table.TreeNode
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import java.util.LinkedList

class PdfTableAdapter(val context: Context) :
    RecyclerView.Adapter<PdfTableAdapter.EditorTableViewHolder>() {

    //备注：rootsNodes只存放要展示的数据集合（已展开的节点）
    private val rootsNodes = mutableListOf<TreeNode>()
    private fun setRootsNodes(treeNodes: List<TreeNode>) {
        rootsNodes.clear()
        rootsNodes.addAll(treeNodes)
    }

    inner class EditorTableViewHolder(val binding: ItemPdfTableBinding) :
        RecyclerView.ViewHolder(binding.root) {
        lateinit var treeNode: TreeNode
        val tableContent = binding.tableContent
        val tableTitle = binding.tableTitle
        val tableState = binding.tableState
    }

    // 目录层级缩进
    companion object {
        /**
         * Left indent in pixels per tree level, shared by every instance. For example, a level 2
         * node gets 100 px.
         */
        var nodePadding = 50
    }

    // 展开/缩回回调
    var stateChangeListener: ((TreeNode) -> Unit)? = null

    // 点击标题回调
    var titleClickListener: ((TreeNode, View) -> Unit)? = null

    // 标题编辑回调
    var titleEditCallback: ((TreeNode) -> Unit)? = null

    // 刷新选中子节点回调
    var refreshCheckedChild: ((Int, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorTableViewHolder {
        return EditorTableViewHolder(
            ItemPdfTableBinding.inflate(
                LayoutInflater.from(context),
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: EditorTableViewHolder, position: Int) {
        val node = rootsNodes[position]
        // 渲染层级缩进
        val padding = node.level * nodePadding
        // Only the left padding is replaced. It is set on every bind because a recycled row still
        // carries the indent of its previous node.
        holder.itemView.setPadding(
            padding,
            holder.itemView.paddingTop,
            holder.itemView.paddingRight,
            holder.itemView.paddingBottom
        )
        // 最后一个不显示分隔样式
        if (position != rootsNodes.size - 1) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        } else {
            holder.tableContent.background = null
        }
        // 绑定数据
        holder.treeNode = node
        // 判断选中节点/取消选中
        if (node.isSelected) {
            holder.itemView.alpha = 0.6f
        } else {
            holder.itemView.alpha = 1f
        }
        // 选择背景
        if (node.isSelected) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_selected)
        } else {
            if (position != rootsNodes.size - 1) {
                holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
            } else {
                holder.tableContent.background = null
            }

        }
        //渲染数据
        val title = if (node.value is PDDocumentOutline)
            "目录"
        else (node.value as PDOutlineItem).title
        // The outline root gets a fixed label, and any other value is cast to PDOutlineItem.
        // node.value must be one of these two types, or the cast throws.
        holder.tableTitle.text = title
        // INVISIBLE, not GONE, keeps the arrow's space, so leaf titles stay aligned with sibling
        // titles that have arrows.
        if (node.children.isEmpty()) {
            // 这是最底层节点
            holder.tableState.visibility = View.INVISIBLE
        } else {
            // 这是有子节点
            holder.tableState.visibility = View.VISIBLE
            val stateIcon =
                if (node.isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_right
            holder.tableState.setImageResource(stateIcon)
        }
        //渲染点击展开或者缩回状态
        holder.tableState.setOnClickListener {
            // The adapter does not change isExpanded here; what the tap does is up to the
            // listener.
            stateChangeListener?.invoke(node)
        }
        //渲染点击
        holder.tableTitle.setOnClickListener {
            titleClickListener?.invoke(node, it)
        }

    }


    override fun getItemCount(): Int {
        return rootsNodes.size
    }

    // 改变选中
    private fun changeChildrenSelected(children: List<TreeNode>, isSelect: Boolean) {
        for (node in children) {
            // 选中状态改变
            node.changeNoteAndChildrenSelect(isSelect)
            CommonHelper.checkedTreeNode.remove(node)
        }
    }


    // 通知数据移动通知ui重新显示
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Only notifies the view; rootsNodes itself is not reordered by this call.
        notifyItemMoved(fromPosition, toPosition)
    }

    fun updateTreeNodes(treeNodes: List<TreeNode>) {
        updateNodes(treeNodes)
        notifyDataSetChanged()
    }

    // 获取节点
    fun get(index: Int): TreeNode {
        return rootsNodes[index]
    }

    /**
     * Rebuilds the visible list without notifying the view; updateTreeNodes adds the full refresh.
     */
    fun updateNodes(newNodes: List<TreeNode>) {
        rootsNodes.clear()
        addNodes(newNodes)
    }

    /**
     * Depth-first walk that descends only into expanded nodes. For example, A expanded with
     * children B and C, where B is collapsed with child D, gives [A, B, C].
     */
    private fun addNodes(newNodes: List<TreeNode>) {
        for (node in newNodes) {
            rootsNodes.add(node)
            if (node.isExpanded) {
                addNodes(node.children)
            }
        }
    }


    //闭合节点
    fun collapseNode(node: TreeNode): Int {
        val position = rootsNodes.indexOf(node)
        // Returns -1 when the node is not visible, and the unchanged index when it is already
        // collapsed.
        if (position == -1 || !node.isExpanded) {
            return position
        }
        node.isExpanded = false
        val nextNode = LinkedList(node.children)
        rootsNodes.removeAll(node.children)
        // After the direct children are removed, deeper visible descendants still follow the node.
        // A row whose parent is already in nextNode is added to it, and because parents come
        // before their children, one forward scan finds them all. For example, [A, B, D, C] where
        // B shows D: removing B and C leaves [A, D]. D's parent B is in nextNode, so D goes too,
        // leaving [A]. Descendants keep their isExpanded flags.
        for (i in position + 1 until rootsNodes.size) {
            val nCurrent = rootsNodes[i]
            if (nextNode.contains(nCurrent.parent)) {
                nextNode.add(nCurrent)
                nextNode.addAll(nCurrent.children)
            }
        }
        rootsNodes.removeAll(nextNode)
        return position

    }

    //展开节点
    fun expandNode(node: TreeNode?): Int {
        val position = rootsNodes.indexOf(node)
        // A null node is not in the list and returns -1 first, so the !! is only reached for a
        // non-null node.
        if (position == -1 || node!!.isExpanded) {
            return position
        }
        node.isExpanded = true
        rootsNodes.addAll(position + 1, node.children)
        for (mNode in node.children) {
            if (mNode.isExpanded) {
                updateExpandedNodeChildren(mNode)
            }
        }
        return position
    }

    private fun updateExpandedNodeChildren(node: TreeNode?) {
        val position = rootsNodes.indexOf(node)
        if (position == -1 || !node!!.isExpanded) {
            return
        }
        // Each expanded child's children go straight after it, which keeps depth-first order. For
        // example, A with children B (expanded, showing D) and C: [A, B, C] becomes [A, B, D, C].
        rootsNodes.addAll(position + 1, node.children)
        for (mNode in node.children) {
            if (mNode.isExpanded) {
                updateExpandedNodeChildren(mNode)
            }
        }
    }


}
