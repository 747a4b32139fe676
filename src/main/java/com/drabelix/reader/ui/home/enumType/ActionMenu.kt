/*
 * Lists the actions a menu can offer, each carrying the string resource that ActionAdapter shows
 * as the row title.
 */
package com.drabelix.reader.ui.home.enumType

import androidx.annotation.StringRes
import com.drabelix.reader.R

/**
 * 操作菜单
 */
enum class ActionMenu(
    @StringRes val titleRes: Int,
) {
    ActionImportFilter(R.string.action_import_filter),
    ActionImportSystem(R.string.action_import_system),
    ActionAddBookTxt(R.string.action_add_book_txt),
    ActionAddRss(R.string.action_add_rss),
    ActionAddStorage(R.string.action_add_storage),
    ActionAddSourceByUrl(R.string.action_add_source_by_url),
    ActionAddSourceByFile(R.string.action_add_source_by_file),
    /**
     * Among the NavMenu entries, only NavStorage offers this action.
     */
    ActionShareBook(R.string.action_share_book),
}
