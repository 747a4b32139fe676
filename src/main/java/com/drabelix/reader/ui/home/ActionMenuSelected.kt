/*
 * Handles a pick from the action menu. It closes the menu window first, then runs the matching
 * activity action. The two file-adding choices go through a storage permission check, which is
 * handed a file-picker action.
 */
package com.drabelix.reader.ui.home

import com.drabelix.reader.ui.home.enumType.ActionMenu
import com.drabelix.reader.ui.home.window.ActionWindow
import com.drabelix.reader.util.PermissionRequesterUtils

class ActionMenuSelected(private val window: ActionWindow, private val activity: MainActivity) : (ActionMenu) -> Unit {
    override fun invoke(action: ActionMenu) {
        // Dismissed before the switch, so the window closes even for a choice that no branch
        // matches.
        this.window.dismiss()
        when (action) {
            ActionMenu.ActionImportFilter -> this.activity.actionImport()
            // Both file-adding choices share this permission path and differ only in the picker
            // action they pass.
            ActionMenu.ActionImportSystem -> PermissionRequesterUtils.checkStorageManagerPermission(
                this.activity,
                this.activity.permissionRequester,
                this.activity.supportFragmentManager,
                PickAnyFileAction(activity)
            )

            ActionMenu.ActionAddBookTxt -> PermissionRequesterUtils.checkStorageManagerPermission(
                this.activity,
                this.activity.permissionRequester,
                this.activity.supportFragmentManager,
                PickTxtFileAction(activity)
            )

            ActionMenu.ActionAddRss -> this.activity.actionAddRss()
            ActionMenu.ActionAddStorage -> this.activity.actionAddStorage()
            ActionMenu.ActionAddSourceByUrl -> this.activity.actionAddSourceByUrl()
            ActionMenu.ActionAddSourceByFile -> this.activity.actionAddSourceByFile()
            ActionMenu.ActionShareBook -> this.activity.actionShareBook()
            else -> {
            }
        }
    }
}
