/*
 * Wraps showing and dismissing a DialogFragment so that exceptions are printed instead of thrown.
 */
package com.drabelix.base.ktx

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 对话框显示安全
 */
fun DialogFragment.safeShow(manager: FragmentManager, tag: String?) = try {
    // The fragment is removed first, so show can add it again under the tag.
    manager.beginTransaction().remove(this).commit()
    show(manager, tag)
} catch (e: Exception) {
    e.printStackTrace()
}

/**
 * 对话框关闭安全
 */
fun DialogFragment.safeDismiss(manager: FragmentManager) {
    try {
        if (isVisible) {
            dismiss()
        } else {
            // A dialog that is not visible is removed directly, and the commit tolerates state
            // loss.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
