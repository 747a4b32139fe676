/*
 * Footer for a SpringView that shows a next-page prompt when the user drags up from the bottom,
 * then swaps that text for a spinner while the page loads. getView inflates the layout and caches
 * the title and progress bar. Every later callback reads those cached views through !!, so getView
 * must run first. onLimitDes switches the prompt text, onStartAnim hides the text behind the
 * spinner, and onFinishAnim restores the plain label and hides the spinner.
 */
package com.liaoinstan.springview.container.footer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabelix.reader.R
import com.liaoinstan.springview.container.BaseSimpleFooter
import com.liaoinstan.springview.widget.SpringView

class TurnPageFooter @JvmOverloads constructor(
    context: Context,
    private val rotationSrc: Int = R.drawable.progress_small
) : BaseSimpleFooter() {
    private var footerTitle: TextView? = null
    private var footerProgressbar: ProgressBar? = null
    /**
     * Kept from the constructor only so getView can resolve rotationSrc into a drawable.
     */
    private val context: Context

    init {
        setType(SpringView.Type.FOLLOW)
        setMovePara(2f)
        this.context = context
    }

    override fun getView(inflater: LayoutInflater, viewGroup: ViewGroup): View {
        val view: View = inflater.inflate(R.layout.turn_page_tip, viewGroup, false)
        footerTitle = view.findViewById<TextView>(R.id.default_footer_title)
        footerProgressbar = view.findViewById<ProgressBar>(R.id.default_footer_progressbar)
        footerProgressbar?.indeterminateDrawable = ContextCompat.getDrawable(context, rotationSrc)
        return view
    }

    override fun onPreDrag(rootView: View) {

    }

    override fun onLimitDes(rootView: View, upORdown: Boolean) {
        // True selects the release-to-load prompt, and false returns to the plain next-page label.
        if (upORdown) {
            footerTitle!!.text = "松开载入下一页"
        } else {
            footerTitle!!.text = "下一页"
        }
    }

    override fun onStartAnim() {
        footerTitle!!.visibility = View.INVISIBLE
        footerProgressbar!!.visibility = View.VISIBLE
    }

    /**
     * The text is reset here as well as made visible, so the next drag starts from the plain
     * label.
     */
    override fun onFinishAnim() {
        footerTitle!!.text = "下一页"
        footerTitle!!.visibility = View.VISIBLE
        footerProgressbar!!.visibility = View.INVISIBLE
    }

    override fun onDropAnim(rootView: View, dy: Int) {

    }
}
