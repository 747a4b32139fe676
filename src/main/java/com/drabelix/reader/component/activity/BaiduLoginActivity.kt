/*
 * Runs the Baidu OAuth login in a dialog-styled activity that holds a WebView. initView loads the
 * login URL from BaiduOauthManager. The WebViewClient sends each navigation through
 * shouldOverrideUrl, which forces a fresh login on the authorize page. On the app-scheme redirect,
 * it returns the authorization code to the caller and finishes. onStart sizes the window.
 */
package com.drabelix.reader.component.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.drabelix.base.config.CodeConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.databinding.ActivityBaiduLoginBinding
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil

class BaiduLoginActivity : BaseDialogActivity() {
    private lateinit var binding: ActivityBaiduLoginBinding

    /**
     * A getter, so the host is read from Preferences on every check, not once.
     */
    private val getTokenUrlStart: String
        get() = "${Preferences.baiduOpenApiHost}/oauth/2.0/authorize?response_type=code"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBaiduLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the dialog open when the user taps outside it.
        setFinishOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        binding.baiduLogin.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: WebResourceRequest
            ): Boolean {
                if (shouldOverrideUrl(url.url.toString())) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        val settings = binding.baiduLogin.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        val baiduLoginUrl = BaiduOauthManager().baiduLoginUrl
        binding.baiduLogin.loadUrl(baiduLoginUrl)
    }

    private fun getCodeFromUrlString(urlString: String): String {
        // Takes everything after the first "code="; if the URL contains no "code=", the whole URL
        // is returned.
        return urlString.substringAfter("code=")
    }

    private fun shouldOverrideUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // The redirect to the app scheme is never loaded. The code goes back in the launching
        // intent with result CodeConfig.RESULT_CODE_BAIDU_LOGIN.
        if (url.startsWith("answer-reader://result")) {
            intent.putExtra(BAIDU_CODE_KEY, getCodeFromUrlString(url))
            setResult(CodeConfig.RESULT_CODE_BAIDU_LOGIN, intent)
            finish()
            return true
        }
        // Checking for force_login stops a reload loop. The rewritten URL contains force_login, so
        // on the next pass it falls through and loads normally.
        if (url.startsWith(getTokenUrlStart) && !url.contains("force_login")) {
            binding.baiduLogin.loadUrl("$url&force_login=1")
            return true
        }
        // Any other URL is left for the WebView to load itself.
        return false
    }

    override fun onStart() {
        super.onStart()
        window?.let {
            // Color 0 is fully transparent, which removes the default window background.
            it.setBackgroundDrawable(ColorDrawable(0))

            // 设置窗口要占据屏幕的尺寸比例（95%）
            val screenDimensions = DimensionUtil.getScreenDimensions(AppUtils.appContext)
            // On a 1080 x 2340 screen this gives 1026 x 2223 pixels; toInt drops any fraction.
            it.setLayout(
                (screenDimensions.widthPixels * 0.95f).toInt(),
                (screenDimensions.heightPixels * 0.95f).toInt()
            )

            // 设置 Dialog 在窗口中的位置（居中）
            it.setGravity(Gravity.CENTER)
        }
    }

    companion object {
        private const val TAG = "SyncBaiduLogin"

        const val BAIDU_CODE_KEY: String = "code"
    }
}
