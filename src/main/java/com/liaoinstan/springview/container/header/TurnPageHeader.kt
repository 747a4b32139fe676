/*
 * Header counterpart of the footer for a SpringView, showing a previous-page prompt at the top and
 * a spinner while the page loads. getView inflates the same turn_page_tip layout as the footer and
 * caches its title and progress bar. The other callbacks dereference those views with !!, so none
 * of them may run before getView. onFinishAnim resets the title to the plain previous-page label
 * so the next drag starts from it.
 */
package com.liaoinstan.springview.container.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabelix.reader.R
import com.liaoinstan.springview.container.BaseSimpleHeader
import com.liaoinstan.springview.widget.SpringView

class TurnPageHeader @JvmOverloads constructor(context: Context, private val rotationSrc: Int = R.drawable.progress_small) :
    BaseSimpleHeader() {
    private var footerTitle: TextView? = null
    private var footerProgressbar: ProgressBar? = null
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
        // Replaces the bar's indeterminate drawable with rotationSrc, which defaults to
        // progress_small.
        footerProgressbar?.indeterminateDrawable = ContextCompat.getDrawable(context, rotationSrc)
        return view
    }

    override fun onPreDrag(rootView: View) {
    }

    override fun onLimitDes(rootView: View, upORdown: Boolean) {
        // Unlike the footer, false here selects the release-to-load prompt and true selects the
        // plain label.
        if (!upORdown) {
            footerTitle!!.text = "松开载入上一页"
        } else {
            footerTitle!!.text = "上一页"
        }
    }

    override fun onStartAnim() {
        // Title and spinner share one spot, so only one of them is shown at a time.
        footerTitle!!.visibility = View.INVISIBLE
        footerProgressbar!!.visibility = View.VISIBLE
    }

    override fun onFinishAnim() {
        footerTitle!!.text = "上一页"
        footerTitle!!.visibility = View.VISIBLE
        footerProgressbar!!.visibility = View.INVISIBLE
    }

    override fun onDropAnim(rootView: View, dy: Int) {
    }

}
