package com.drabelix.reader.util

import android.app.Activity
import android.app.ProgressDialog

object MaskUtil {

  var progressDialog: ProgressDialog? = null

  /**
   * Each call dismisses any earlier dialog before replacing progressDialog, so only the most recent dialog stays shown.
   */
  fun showMaskDialog(message: String, mActivity: Activity) {
    // The earlier dialog may belong to an activity that is gone, whose window is already removed.
    runCatching { progressDialog?.dismiss() }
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
