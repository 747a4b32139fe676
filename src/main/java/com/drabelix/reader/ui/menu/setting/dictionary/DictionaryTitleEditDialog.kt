/*
 * Shows an edit field prefilled with titleString and passes its text to resultCallback when submit
 * is pressed. Submit itself does not dismiss the dialog, and back or an outside tap closes it
 * without calling the callback.
 */
package com.drabelix.reader.ui.menu.setting.dictionary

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
import com.drabelix.reader.databinding.DialogDictionaryTitleEditBinding
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil

class DictionaryTitleEditDialog(val titleString: String = "") : BaseDialogFragment() {
    companion object {
        val TAG = "TableTitleEditDialog"
    }


    /**
     * Must be set before the dialog is shown; if it is null, submit does nothing.
     */
    var resultCallback: ((String) -> Unit)? = null

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var binding: DialogDictionaryTitleEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has lost its title and
        // callback, so it closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogDictionaryTitleEditBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Filled before the click listener is set, so a submit without edits returns titleString
        // unchanged.
        binding.tableTitleEdit.text = Editable.Factory.getInstance().newEditable(titleString)
        binding.submit.setOnClickListener {
            // The text is read at click time, so it reflects the user's edits rather than the
            // initial titleString.
            resultCallback?.invoke(binding.tableTitleEdit.getText().toString())
        }
    }

    /**
     * Gives the dialog a transparent background and sizes it to 90% of the screen width,
     * centered on screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dm = DimensionUtil.getScreenDimensions(AppUtils.appContext)
            // On a 1080-pixel-wide screen this gives a width of 972 pixels, and the height follows
            // the content.
            it.setLayout((dm.widthPixels * 0.9f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }
    }
}
