/*
 * Defines the navigation destinations, each with an icon, a title and an ordered list of
 * ActionMenu entries. ActionAdapter binds rows by list position, so the order written here is the
 * order shown.
 */
package com.drabelix.reader.ui.home.enumType

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.drabelix.reader.R

/**
 * 导航菜单
 */

enum class NavMenu(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val actionMenu: List<ActionMenu> = emptyList()
) {
    /**
     * Each ActionMenu value appears in exactly one destination across these entries.
     */
    NavBooks(
        iconRes = R.drawable.ic_book,
        titleRes = R.string.menu_books,
        actionMenu = listOf(
            ActionMenu.ActionImportFilter,
            ActionMenu.ActionImportSystem,
            ActionMenu.ActionAddBookTxt,
        )
    ),
    NavStorage(
        iconRes = R.drawable.ic_storage,
        titleRes = R.string.menu_storage,
        actionMenu = listOf(
            ActionMenu.ActionAddStorage,
            ActionMenu.ActionAddSourceByUrl,
            ActionMenu.ActionAddSourceByFile,
            ActionMenu.ActionShareBook,
        )
    ),
    NavRss(
        iconRes = R.drawable.ic_rss,
        titleRes = R.string.menu_rss,
        actionMenu = listOf(
            ActionMenu.ActionAddRss
        )
    ),
    /**
     * Uses the default empty actionMenu, so an ActionAdapter built from it shows no rows.
     */
    NavSetting(
        iconRes = R.drawable.ic_settings,
        titleRes = R.string.menu_setting
    ),
}
