package com.drabelix.reader.component.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import com.drabelix.reader.util.DimensionUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base for bottom sheets that open at full height, cannot be dragged and lightly dim the screen
 * behind them.
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val DEFAULT_DIM_AMOUNT = 0.15F
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            val screenDimensions = DimensionUtil.getScreenDimensions(requireContext())
            // The cast assumes the superclass returns a BottomSheetDialog; a peek height equal to
            // the screen height shows the whole sheet at once.
            with(this as BottomSheetDialog) {
                behavior.apply {
                    isDraggable = false
                    peekHeight = screenDimensions.heightPixels
                }

            }
        }
    }

    override fun onStart() {
        super.onStart()
        changeWindowDimAmount(DEFAULT_DIM_AMOUNT)

    }

    private fun changeWindowDimAmount(dimAmount: Float){
        // The attributes are read, changed and assigned back because the window only applies
        // changes on assignment; this runs on every onStart.
        val windowAttributes: WindowManager.LayoutParams? = requireDialog().window?.attributes
        windowAttributes?.dimAmount = dimAmount

        requireDialog().window?.attributes = windowAttributes
    }

}
