/*
 * Mutable holder for everything an AlertDialog can be given: texts, button names, click listeners,
 * colours, Flow orientation and per-button padding or margin lists. Every field except the two
 * flags defaults to null, meaning not set. isCancelable and autoDismiss default to true.
 */
package com.drabelix.reader.component.dialog

import android.text.SpannableString
import android.view.View

class DialogParams {
    /**
     * Tells setBtnInterval whether an Interval's four values become padding or margins.
     */
    enum class IntervalType {
        PADDING, MARGIN
    }
    var title: String? = null

    var msg: SpannableString? = null

    var negativeBtnName: String? = null
    var onNegativeClickListener: View.OnClickListener? = null

    var neutralBtnName: String? = null
    var onNeutralClickListener: View.OnClickListener? = null

    var positiveBtnName: String? = null
    var onPositiveClickListener: View.OnClickListener? = null

    var negativeBtnColor: Int? = null
    var neutralBtnColor: Int? = null
    var positiveBtnColor: Int? = null

    var policyText: String? = null
    var policyClickListener: View.OnClickListener? = null
    var agreementText: String? = null
    var agreementClickListener: View.OnClickListener? = null
    var clickableTextColor: Int? = null

    var isCancelable: Boolean = true
    var autoDismiss: Boolean = true

    var flowOrientation: Int? = null
    var negativeBtnInterval: List<Interval>? = null
    var neutralBtnInterval: List<Interval>? = null
    var positiveBtnInterval: List<Interval>? = null
}
