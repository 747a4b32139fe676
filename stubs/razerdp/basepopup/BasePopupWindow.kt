// Stand-in for razerdp.basepopup.BasePopupWindow (BasePopup is not served): a real
// android.widget.PopupWindow underneath, showing the content view above or below an anchor
// (popup gravity TOP or otherwise), or in the activity window when there is no anchor.
package razerdp.basepopup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.PopupWindow

abstract class BasePopupWindow(private val context: Context) {

    /** Called once the popup has closed, whichever way it was closed. */
    abstract class OnDismissListener : PopupWindow.OnDismissListener {
        abstract override fun onDismiss()
    }

    private val container = FrameLayout(context)
    private val popup = PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    private var popupGravity = Gravity.BOTTOM

    var width: Int
        get() = popup.width
        set(value) { popup.width = value }

    var height: Int
        get() = popup.height
        set(value) { popup.height = value }

    val isShowing: Boolean
        get() = popup.isShowing

    init {
        popup.isOutsideTouchable = true
        popup.setBackgroundDrawable(ColorDrawable(0))
    }

    fun setContentView(view: View) {
        container.removeAllViews()
        container.addView(view)
    }

    /** The view that carries the show and dismiss animations: the frame around the content. */
    fun getDisplayAnimateView(): View = container

    fun setPopupGravity(gravity: Int): BasePopupWindow {
        popupGravity = gravity
        return this
    }

    fun setBackgroundColor(color: Int): BasePopupWindow {
        popup.setBackgroundDrawable(ColorDrawable(color))
        return this
    }

    fun setOnDismissListener(listener: OnDismissListener?): BasePopupWindow {
        popup.setOnDismissListener(listener)
        return this
    }

    protected open fun onCreateShowAnimation(): Animation? = null

    protected open fun onCreateDismissAnimation(): Animation? = null

    open fun showPopupWindow() {
        val root = findActivity(context)?.window?.decorView ?: return
        popup.showAtLocation(root, popupGravity, 0, 0)
        onCreateShowAnimation()?.let { container.startAnimation(it) }
    }

    open fun showPopupWindow(anchor: View?) {
        if (anchor == null) return showPopupWindow()
        if (popupGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) {
            // Above the anchor: measured first so the popup's bottom meets the anchor's top.
            container.measure(
                View.MeasureSpec.makeMeasureSpec(anchor.rootView.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            popup.showAsDropDown(anchor, 0, -(anchor.height + container.measuredHeight))
        } else {
            popup.showAsDropDown(anchor)
        }
        onCreateShowAnimation()?.let { container.startAnimation(it) }
    }

    fun update() {
        if (popup.isShowing) popup.update()
    }

    /** Plays the dismiss animation, if any, and closes the popup when it ends. */
    open fun dismiss() {
        val animation = if (popup.isShowing) onCreateDismissAnimation() else null
        if (animation == null) {
            popup.dismiss()
            return
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(a: Animation?) {}
            override fun onAnimationRepeat(a: Animation?) {}
            override fun onAnimationEnd(a: Animation?) {
                popup.dismiss()
            }
        })
        container.startAnimation(animation)
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
