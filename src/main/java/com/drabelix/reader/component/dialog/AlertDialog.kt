/*
 * Shows a centred alert with an optional title, message and up to three buttons, all driven by one
 * DialogParams object. Builder fills a DialogParams, and build() attaches it to a new dialog.
 * onCreate parks it in a fragment-scoped DialogParamsViewModel so it outlives recreation.
 * onViewCreated binds the views, and applyDialogParams writes each set field onto them, hiding any
 * view whose field is null. onStart sizes the window to 80% of the screen width. A button click
 * can dismiss the dialog first and then calls whatever listener the params hold at that moment,
 * which the public set*Listener methods may replace.
 */
package com.drabelix.reader.component.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.lifecycle.ViewModelProvider
import com.drabelix.reader.R
import com.drabelix.reader.ReadApp
import com.drabelix.reader.util.DimensionUtil

class AlertDialog : BaseDialogFragment() {

    /**
     * Read when the dialog object is constructed, so ReadApp.app must already exist by then; it is
     * used only to measure the screen in onStart.
     */
    private val appContext: Context = ReadApp.app.baseContext

    lateinit var title: TextView

    lateinit var msg: TextView

    lateinit var negativeBtn: TextView

    lateinit var neutralBtn: TextView

    lateinit var positiveBtn: TextView

    lateinit var buttonFlow: Flow

    /**
     * Set by Builder.build on a fresh dialog or taken back from the ViewModel after recreation;
     * while it is null the layout is shown unmodified.
     */
    private var params: DialogParams? = null

    companion object {
        /**
         * Returns a dialog with no params; Builder.build uses this and then attaches its
         * DialogParams.
         */
        fun newInstance(): AlertDialog {
            return AlertDialog()
        }
    }

    /**
     * Setters return the builder for chaining. build hands over this same DialogParams instance
     * rather than a copy, so setter calls made after build still change that dialog.
     */
    class Builder {
        private val dialogParams = DialogParams()

        fun setIsCancelable(isCancelable: Boolean): Builder {
            dialogParams.isCancelable = isCancelable
            return this
        }

        fun setTitle(title: String?): Builder {
            dialogParams.title = title
            return this
        }

        fun setMsg(msg: String?): Builder {
            // Plain text is wrapped so that both setMsg overloads store the same SpannableString
            // type.
            dialogParams.msg = SpannableString(msg)
            return this
        }

        fun setMsg(msg: SpannableString?): Builder {
            dialogParams.msg = msg
            return this
        }

        fun setPolicyPart(policyText: String?, policyClickListener: View.OnClickListener?): Builder {
            dialogParams.policyText = policyText
            dialogParams.policyClickListener = policyClickListener
            return this
        }

        fun setAgreementPart(agreementText: String?, agreementClickListener: View.OnClickListener?): Builder {
            dialogParams.agreementText = agreementText
            dialogParams.agreementClickListener = agreementClickListener
            return this
        }

        fun setClickableTextColor(clickableTextColor: Int): Builder {
            dialogParams.clickableTextColor = clickableTextColor
            return this
        }

        fun setPositiveBtn(
            positiveBtnName: String?,
            onPositiveClickListener: View.OnClickListener?
        ): Builder {
            dialogParams.positiveBtnName = positiveBtnName
            dialogParams.onPositiveClickListener = onPositiveClickListener
            return this
        }

        fun setNeutralBtn(
            neutralBtnName: String?,
            onNeutralClickListener: View.OnClickListener?
        ): Builder {
            dialogParams.neutralBtnName = neutralBtnName
            dialogParams.onNeutralClickListener = onNeutralClickListener
            return this
        }

        fun setNegativeBtn(
            negativeBtnName: String?,
            onNegativeClickListener: View.OnClickListener?
        ): Builder {
            dialogParams.negativeBtnName = negativeBtnName
            dialogParams.onNegativeClickListener = onNegativeClickListener
            return this
        }

        fun setNegativeBtnColor(negativeBtnColor: Int?): Builder {
            dialogParams.negativeBtnColor = negativeBtnColor
            return this
        }

        fun setNeutralBtnColor(neutralBtnColor: Int?): Builder {
            dialogParams.neutralBtnColor = neutralBtnColor
            return this
        }

        fun setPositiveBtnColor(positiveBtnColor: Int?): Builder {
            dialogParams.positiveBtnColor = positiveBtnColor
            return this
        }

        fun setFlowOrientation(flowOrientation: Int?): Builder {
            dialogParams.flowOrientation = flowOrientation
            return this
        }

        fun setNegativeBtnInterval(negativeBtnInterval: MutableList<Interval>?): Builder {
            dialogParams.negativeBtnInterval = negativeBtnInterval
            return this
        }

        fun setNeutralBtnInterval(neutralBtnInterval: MutableList<Interval>?): Builder {
            dialogParams.neutralBtnInterval = neutralBtnInterval
            return this
        }

        fun setPositiveBtnInterval(positiveBtnInterval: MutableList<Interval>?): Builder {
            dialogParams.positiveBtnInterval = positiveBtnInterval
            return this
        }

        /**
         * When true, which is the default, each button click dismisses the dialog before running
         * its listener.
         */
        fun isAutoDismiss(isAutoDismiss: Boolean): Builder {
            dialogParams.autoDismiss = isAutoDismiss
            return this
        }

        fun build(): AlertDialog {
            val alertDialog = AlertDialog.newInstance()
            alertDialog.setParams(dialogParams)
            return alertDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to this fragment, so the same instance comes back when the
        // fragment is recreated after a configuration change. NewInstanceFactory builds it through
        // its no-argument constructor.
        val viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DialogParamsViewModel::class.java)
        dialog?.window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                setType(WindowManager.LayoutParams.TYPE_TOAST)
            }
        }

        // A first creation has no saved state, so the params from Builder.build are stored. After
        // recreation the framework calls the no-argument constructor, params starts out null, and
        // the ViewModel's copy is taken back, listeners included.
        if (savedInstanceState == null) {
            viewModel.dialogParams = this.params
        } else {
            params = viewModel.dialogParams
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_common_alert, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout that lacks one of these ids fail here instead of at first use.
        title = view.findViewById(R.id.title)!!
        msg = view.findViewById(R.id.msg)!!
        negativeBtn = view.findViewById(R.id.negativeBtn)!!
        neutralBtn = view.findViewById(R.id.neutralBtn)!!
        positiveBtn = view.findViewById(R.id.positiveBtn)!!
        buttonFlow = view.findViewById(R.id.button_flow)!!

        // Without params, no text, visibility or listener is changed by this class.
        if (params != null) {
            applyDialogParams(params!!)
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            // Replaces the window's default background with transparent, so only the inflated
            // layout draws.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is 80% of the screen width and height wraps the content. For example, a 1080
            // px wide screen gives (1080 * 0.8f).toInt() = 864 px.
            window.setLayout((DimensionUtil.getScreenDimensions(appContext).widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
        }
    }

    /**
     * Each null field hides its view with GONE, so it takes no space. For example, setting only
     * positiveBtnName leaves a single button and hides the title, message and the other two
     * buttons.
     */
    private fun applyDialogParams(dialogParams: DialogParams) {
        // Controls whether back or an outside touch cancels the dialog; DialogParams defaults it
        // to true.
        isCancelable = dialogParams.isCancelable
        if (dialogParams.title != null) {
            title.text = dialogParams.title
        } else {
            title.visibility = GONE
        }

        if (dialogParams.msg != null) {
            msg.text = dialogParams.msg
            // Needed for ClickableSpans inside the SpannableString to receive taps.
            msg.movementMethod = LinkMovementMethod.getInstance()
        } else {
            msg.visibility = GONE
        }

        if (dialogParams.negativeBtnName != null) {
            negativeBtn.text = dialogParams.negativeBtnName
            // The listener is read from dialogParams when the click happens, not when it is bound.
            // A listener swapped in later by setNegativeBtnListener therefore still fires, and a
            // null listener only dismisses.
            negativeBtn.setOnClickListener {
                if (dialogParams.autoDismiss) {
                    dismiss()
                }
                dialogParams.onNegativeClickListener?.onClick(it)
            }
            if (dialogParams.negativeBtnColor != null) {
                negativeBtn.setTextColor(dialogParams.negativeBtnColor!!)
            }
        } else {
            negativeBtn.visibility = GONE
        }

        if (dialogParams.neutralBtnName != null) {
            neutralBtn.text = dialogParams.neutralBtnName
            neutralBtn.setOnClickListener {
                if (dialogParams.autoDismiss) {
                    dismiss()
                }
                dialogParams.onNeutralClickListener?.onClick(it)
            }
            if (dialogParams.neutralBtnColor != null) {
                neutralBtn.setTextColor(dialogParams.neutralBtnColor!!)
            }
        } else {
            neutralBtn.visibility = GONE
        }

        if (dialogParams.positiveBtnName != null) {
            positiveBtn.text = dialogParams.positiveBtnName
            positiveBtn.setOnClickListener {
                if (dialogParams.autoDismiss) {
                    dismiss()
                }
                dialogParams.onPositiveClickListener?.onClick(it)
            }
            if (dialogParams.positiveBtnColor != null) {
                positiveBtn.setTextColor(dialogParams.positiveBtnColor!!)
            }
        } else {
            positiveBtn.visibility = GONE
        }

        // Intervals are applied after the visibility pass and regardless of it, so a hidden button
        // still gets them.
        if (dialogParams.negativeBtnInterval != null) {
            setBtnInterval(negativeBtn, dialogParams.negativeBtnInterval!!)
        }
        if (dialogParams.neutralBtnInterval != null) {
            setBtnInterval(neutralBtn, dialogParams.neutralBtnInterval!!)
        }
        if (dialogParams.positiveBtnInterval != null) {
            setBtnInterval(positiveBtn, dialogParams.positiveBtnInterval!!)
        }
        // Takes a ConstraintLayout Flow orientation constant; left unset, the orientation from the
        // layout XML stays.
        if (dialogParams.flowOrientation != null) {
            buttonFlow.setOrientation(dialogParams.flowOrientation!!)
        }
    }

    /**
     * Entries are applied in list order, so a later entry of the same type overwrites an earlier
     * one. Values are in pixels. For example, a PADDING entry with left 16, top 0, right 16 and
     * bottom 0 gives 16 px of horizontal padding only.
     */
    private fun setBtnInterval(button: View, intervalList: List<Interval>) {
        val size = intervalList.size
        for (i in 0 until size) {
            val interval: Interval = intervalList[i]
            if (interval.type == DialogParams.IntervalType.PADDING) {
                button.setPadding(interval.left, interval.top, interval.right, interval.bottom)
            }
            if (interval.type == DialogParams.IntervalType.MARGIN) {
                // The buttons sit in a ConstraintLayout, so the margins go through the
                // MarginLayoutParams that every layout's params extend.
                val layoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(interval.left, interval.top, interval.right, interval.bottom)
                // Assigning layoutParams back requests a new layout, which is what makes the
                // changed margins take effect.
                button.layoutParams = layoutParams
            }
        }
    }

    /**
     * Private but reachable from the nested Builder. It must be called before the fragment is
     * created so that onCreate can hand the params to the ViewModel.
     */
    private fun setParams(params: DialogParams) {
        this.params = params
    }

    /**
     * Needs a dialog made by Builder.build; on one from newInstance alone, params is null and the
     * !! throws. It works even after the view is bound, because the click lambdas read this field
     * at click time.
     */
    fun setPositiveBtnListener(onPositiveClickListener: View.OnClickListener?) {
        this.params!!.onPositiveClickListener = onPositiveClickListener
    }

    fun setNeutralBtnListener(onNeutralClickListener: View.OnClickListener?) {
        this.params!!.onNeutralClickListener = onNeutralClickListener
    }

    fun setNegativeBtnListener(onNegativeClickListener: View.OnClickListener?) {
        this.params!!.onNegativeClickListener = onNegativeClickListener
    }

    /**
     * Touches the view directly, so it must only be called after onViewCreated, or the lateinit
     * field throws; a null orientation throws at the !!.
     */
    fun setFlowOrientation(orientation: Int?) {
        buttonFlow.setOrientation(orientation!!)
    }
}
