/*
 * Shows a web page in a centered dialog. The url travels in the fragment arguments, onViewCreated
 * builds an AgentWeb view inside the binding's article container and loads the page, and onStart
 * sizes the window to a fixed share of the screen. The WebView and its parent get transparent
 * backgrounds so the layout behind them shows through.
 */
package com.drabelix.reader.component.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.drabelix.reader.databinding.DialogPrivacyPolicyBinding
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil
import com.just.agentweb.AgentWeb

class WebDialog() : BaseDialogFragment() {
    /** The url is kept in the arguments, so a dialog re-created by the system shows the same page. */
    constructor(url: String) : this() {
        arguments = Bundle().apply { putString(KEY_URL, url) }
    }

    /**
     * The url is read from the arguments on each access and throws if the no-argument constructor
     * was used without arguments holding this key.
     */
    val url: String get() = requireArguments().getString(KEY_URL)!!

    lateinit var binding: DialogPrivacyPolicyBinding

    companion object {
        const val TAG = "PrivacyPolicyDialog"
        private const val KEY_URL = "url"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogPrivacyPolicyBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The WebView fills articleContent through match-parent params, shows the library's
        // default loading indicator and starts loading url at once.
        val agentWeb = AgentWeb.with(requireActivity())
            .setAgentWebParent(binding.articleContent,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)

        val webSettings = agentWeb.agentWebSettings.webSettings

        // The page is laid out to the dialog's width and zoomed out to fit, and text scale is held
        // at 100 percent.
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true
        webSettings.textZoom = 100
        webSettings.displayZoomControls = false
        webSettings.supportMultipleWindows()
        webSettings.allowFileAccess = true

        agentWeb.webCreator.webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // The WebView's parent is the container AgentWeb wraps it in, so its background is cleared
        // too.
        val parent = agentWeb.webCreator.webView.parent as View
        parent.setBackgroundColor(Color.argb(0, 0, 0, 0))

    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val screenDimensions = DimensionUtil.getScreenDimensions(AppUtils.appContext)
                // For example, a 1080 by 2400 screen gives a 918 by 1920 window.
                val width: Int = (screenDimensions.widthPixels * 0.85F).toInt()
                val height: Int = (screenDimensions.heightPixels * 0.8F).toInt()
                setLayout(width, height)
                setGravity(Gravity.CENTER)
            }
        }
    }
}
