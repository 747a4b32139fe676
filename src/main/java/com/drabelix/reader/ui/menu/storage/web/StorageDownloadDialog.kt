/*
 * Shows a modal dialog with the storage download layout that the user cannot dismiss; in onStart
 * its window is made transparent, 80% of the screen width, content-high and centered.
 */
package com.drabelix.reader.ui.menu.storage.web

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drabelix.reader.component.dialog.BaseDialogFragment
import com.drabelix.reader.databinding.DialogStorageDownloadBinding
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil

class StorageDownloadDialog : BaseDialogFragment() {

    companion object {
        val TAG = "StorageDownloadDialog"
    }

    lateinit var binding: DialogStorageDownloadBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Binding is lateinit, so reading it before this runs throws.
        binding = DialogStorageDownloadBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Blocks back-press and outside-touch dismissal, so the dialog must be closed from code.
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Color 0 is fully transparent, so only the inflated layout draws a background.
            setBackgroundDrawable(ColorDrawable(0))
            val displayMetrics = DimensionUtil.getScreenDimensions(AppUtils.appContext)
            // A 1080 px wide screen gives 864 px; toInt drops any fraction.
            val width = displayMetrics.widthPixels * 0.8f
            setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }
}
