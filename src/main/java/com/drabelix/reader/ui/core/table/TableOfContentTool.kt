/*
 * Lists the three branch-editing tools for a tree, each pairing a drawable resource with its
 * tooltip text.
 */
package com.drabelix.reader.ui.core.table

import com.drabelix.reader.R

/**
 * 目录点击树要选择的类型
 */
enum class TableOfContentTool(
    val resId: Int, val tip: String
) {
    TABLE_CUT(R.drawable.table_cut, "剪切分支"),
    TABLE_ADD(R.drawable.table_add, "添加分支"),
    TABLE_REMOVE(R.drawable.table_remove, "移除分支"),
}
