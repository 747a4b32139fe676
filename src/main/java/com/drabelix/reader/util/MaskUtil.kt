package com.drabelix.reader.util

import android.app.Activity
import android.app.ProgressDialog

object MaskUtil {

  var progressDialog: ProgressDialog? = null

  /**
   * Each call replaces progressDialog, so dismissMaskDialog reaches only the most recent dialog.
   */
  fun showMaskDialog(message: String, mActivity: Activity) {
    val builder = ProgressDialog(mActivity)
    builder.run {
      setCanceledOnTouchOutside(false)
      setCancelable(false)
      setMessage(message)
      if (!isShowing) {
        show()
      }
    }
    progressDialog = builder
  }

  fun dismissMaskDialog() {
    progressDialog?.dismiss()
  }

}
