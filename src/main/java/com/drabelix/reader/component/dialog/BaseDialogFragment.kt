/*
 * Extends DialogFragment so that callers can register one dismiss listener and one cancel listener
 * from outside. Each override first runs the framework's own handling and then forwards the same
 * DialogInterface to the stored listener, if there is one.
 */
package com.drabelix.reader.component.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment: DialogFragment() {
    // 表示Dismiss和Cancel监听的变量
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    private var mOnCancelListener: DialogInterface.OnCancelListener? = null

    // 设置Dismiss监听器的方法
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // Only one listener is kept: a second call replaces the first, and null clears it.
        mOnDismissListener = listener
    }

    // 设置Cancel监听器的方法
    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        mOnCancelListener = listener
    }

    // 重写onDismiss方法，调用mOnDismissListener的onDismiss方法
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (mOnDismissListener != null) {
            mOnDismissListener!!.onDismiss(dialog)
        }
    }

    // 重写onCancel方法，调用mOnCancelListener的onCancel方法
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        if (mOnCancelListener != null) {
            mOnCancelListener!!.onCancel(dialog)
        }
    }
}
