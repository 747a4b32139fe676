/*
 * A dialog that lets the user edit a title and hands the edited text back through a callback. The
 * starting text comes from the constructor, and pressing submit passes the current field contents
 * to resultCallback. In onStart the window is made transparent, centred and sized to 90% of the
 * screen width.
 */
package com.drabelix.reader.ui.core.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.drabelix.reader.component.dialog.BaseDialogFragment
import com.drabelix.reader.databinding.DialogTableTitleEditBinding
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil

/**
 * The title passed in pre-fills the edit field. The title and the callback are not kept when the
 * system re-creates the dialog (rotation, process restore), so a re-created dialog closes at once.
 */
class EpubTableTitleEditDialog(val titleString: String = "") : BaseDialogFragment() {
    companion object { val TAG = "TableTitleEditDialog" }
    lateinit var binding: DialogTableTitleEditBinding
    /**
     * Set by the caller after construction; while it is null, submit does nothing.
     */
    var resultCallback: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the system rebuilds the fragment, the case in
        // which titleString and resultCallback are gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = DialogTableTitleEditBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.isCancelable = true
        binding.tableTitleEdit.text = Editable.Factory.getInstance().newEditable(titleString)
        // Submit does not dismiss the dialog itself, so closing it is left to the callback.
        binding.submit.setOnClickListener { resultCallback?.invoke(binding.tableTitleEdit.text.toString()) }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Clears the window's default background so only the inflated layout's own background
            // is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val screenDimensions = DimensionUtil.getScreenDimensions(AppUtils.appContext)
            // Width is 90% of the screen, for example 1080 px wide gives 972 px, while height
            // wraps the content.
            setLayout(
                (screenDimensions.widthPixels * 0.9f).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)
        }
    }
}
