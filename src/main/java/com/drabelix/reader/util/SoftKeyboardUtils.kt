/*
 * Hides the soft keyboard for the view's window, doing nothing if no input method manager is
 * returned, then clears the view's focus.
 */
package com.drabelix.reader.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftKeyboardUtils {

    fun hide(view: View) {
        val imm = AppUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        view.clearFocus()
    }
}
