/*
 * Shows a progress dialog that the user cannot swipe away. A Builder collects an optional title
 * and message into DialogParams, and build hands them to a new instance. onCreate keeps the params
 * in a ViewModel scoped to this fragment, so a dialog the system re-creates gets them back. The
 * views are looked up in onViewCreated, then the params are applied, and only after that may
 * setProgress be called. onStart sizes the window to most of the screen width.
 */
package com.drabelix.reader.component.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.drabelix.reader.R
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil
import com.mackhartley.roundedprogressbar.RoundedProgressBar

class ProgressDialog: BaseDialogFragment() {

    companion object {
        val TAG: String = ProgressDialog::class.java.simpleName

        fun newInstance(): ProgressDialog {
            return ProgressDialog()
        }

    }

    lateinit var progressBar: RoundedProgressBar
    lateinit var titleView: TextView
    lateinit var describeView: TextView

    private var params: DialogParams? = null

    /**
     * Each setter returns the same Builder so calls can chain; build may be called again, but
     * every dialog it makes shares the one DialogParams object.
     */
    class Builder {
        private val dialogParams = DialogParams()

        fun setTitle(title: String): Builder {
            dialogParams.title = title
            return this
        }

        fun setDescribe(msg: String): Builder {
            dialogParams.msg = SpannableString(msg)
            return this
        }

        fun build(): ProgressDialog {
            return newInstance().apply {
                setParams(dialogParams)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogParamsViewModels = ViewModelProvider(
            this, ViewModelProvider.NewInstanceFactory()
        )[DialogParamsViewModel::class.java]

        // A null bundle means this is the first creation, so the params set by build are stored in
        // the ViewModel. Otherwise the fragment was re-created without them and reads them back.
        // The return leaves onCreate itself, because apply is inline.
        savedInstanceState.apply {
            if (this == null) {
                dialogParamsViewModels.dialogParams = params
                return
            }

            params = dialogParamsViewModels.dialogParams
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog is not cancelable by default; applyDialogParams below replaces this with the
        // params' value when params were set.
        isCancelable = false

        //initView
        progressBar = view.findViewById(R.id.progress_bar)!!
        titleView = view.findViewById(R.id.title)!!
        describeView = view.findViewById(R.id.describe)!!

        //applyConfig
        params?.let { applyDialogParams(it) }
    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The width is 80 percent of the screen width, so 1080 px gives 864 px, and the
                // height follows the content.
                val width: Int = (DimensionUtil.getScreenDimensions(AppUtils.appContext).widthPixels * 0.8F).toInt()
                setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

                setGravity(Gravity.CENTER)
            }
        }

    }

    // Only moves the bar forward; lower values are ignored.
    fun setProgress(progressPercentage: Double, shouldAnimate: Boolean = false) {
        // progressBar is lateinit, so calling this before onViewCreated throws.
        if (progressBar.getProgressPercentage() < progressPercentage) {
            progressBar.setProgressPercentage(progressPercentage, shouldAnimate)
        }
    }

    private fun setParams(params: DialogParams){
        this.params = params
    }

    private fun applyDialogParams(params: DialogParams){
        isCancelable = params.isCancelable

        // A missing title or message hides its view instead of leaving it empty;
        // LinkMovementMethod lets clickable spans in the message respond to taps.
        if (params.title != null){
            titleView.text = params.title
        }else{
            titleView.visibility = View.GONE
        }
        if (params.msg != null){
            describeView.text = params.msg
            describeView.movementMethod = LinkMovementMethod.getInstance()
        }else{
            describeView.visibility = View.GONE
        }
    }
}
