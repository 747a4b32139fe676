package com.drabelix.reader.component.view.shadow

import android.content.Context
import android.util.AttributeSet
import com.lihang.ShadowLayout

/**
 * The rounded, shadowed root of the app's dialogs and popup windows.
 */
open class FixShadowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShadowLayout(context, attrs, defStyleAttr)
