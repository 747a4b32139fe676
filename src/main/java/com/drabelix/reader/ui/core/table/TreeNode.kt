/*
 * Holds one node of a mutable tree with an untyped value, keeping parent links, child order, depth
 * and expand and select flags. addChild sets the child's parent and level, then re-levels the
 * child's whole subtree. changeNoteAndChildrenSelect pushes one selection flag down through every
 * descendant.
 */
package com.drabelix.reader.ui.core.table

class TreeNode(value: Any) : Cloneable {
    // 节点值,可以是任意类型的数据
    var value: Any = value

    // 当前节点的父节点
    var parent: TreeNode? = null

    // 当前节点的子节点
    val children: MutableList<TreeNode> = arrayListOf()

    /**
     * 该节点是否展开的
     */
    var isExpanded: Boolean = false

    /**
     * 该节点是否被选中
     */
    var isSelected: Boolean = false

    /**
     * 该节点的深度,子节点为父节点深度加一
     */
    var level: Int = 0

    /**
     * 添加子节点
     */
    fun addChild(child: TreeNode, index: Int? = null) {
        child.parent = this
        // Level comes from this node, so under a root at 0 the child gets 1.
        child.level = this.level + 1
        if (null == index) {
            children.add(child)
        } else {
            // The index must be in 0..children.size, or MutableList.add throws
            // IndexOutOfBoundsException.
            children.add(index, child)
        }

        // Needed when a whole subtree is attached: a child moved from level 3 to under a level-0
        // node becomes 1, and its descendants are rewritten to 2, 3 and so on.
        updateNodeChildrenDepth(child)
    }

    /**
     * 移除子节点
     */
    fun removeChild(child: TreeNode) {
        // Only drops the list entry; the child's parent and level fields keep their old values.
        children.remove(child)
    }

    /**
     * 更新子节点们的层深
     */
    private fun updateNodeChildrenDepth(node: TreeNode) {
        for (i in node.children) {
            i.level = node.level + 1
            if (i.children.isNotEmpty()) {
                updateNodeChildrenDepth(i)
            }
        }
    }

    /**
     * 更新该节点及其儿子的选择信息
     */
    fun changeNoteAndChildrenSelect(isSelect: Boolean) {
        isSelected = isSelect
        changeChildrenSelect(this, isSelect)
    }

    /**
     * 更新儿子的选择信息
     */
    private fun changeChildrenSelect(treeNode: TreeNode, isSelect: Boolean) {
        for (i in treeNode.children) {
            i.isSelected = isSelect
            if (i.children.isNotEmpty()) {
                changeChildrenSelect(i, isSelect)
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): TreeNode {
        // Object.clone copies fields shallowly, so the copy shares this node's children list and
        // parent reference.
        return super.clone() as TreeNode
    }

}
