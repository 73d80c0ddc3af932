/*
 * Hosts a WebView dialog that loads the Instagram login page and watches each navigation. Every
 * URL reaching shouldOverrideUrlLoading is logged and tracked. A URL that exactly equals one of
 * the configured redirect URLs also posts a LoginRedirectTask for this dialog. Progress display is
 * delegated to LoginChromeClient, which gets the progress bar and the short animation duration.
 */
package com.drasavik.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.video.downloades.R
import com.drasavik.lib_parser.ui.ResourceWebview

class InstagramLoginDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_login_ins, container, false)
    }

    override fun getTheme(): Int {
        return R.style.LoginInsDialogTheme
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The bar is null when the view is missing, and is passed on as is.
        val bar = view?.let { it.findViewById<View>(R.id.main_progress_bar) as ProgressBar }
        val animDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        // Without a view, no WebView setup happens.
        val webView = view?.let { it.findViewById<View>(R.id.webview) as ResourceWebview } ?: return
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload delegates here so both callback paths share the same
                // checks.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.d("shouldOverrideUrlLoading:$url")
                // The match is exact string equality, so a redirect carrying extra query
                // parameters does not trigger the task.
                if (AppConfig.loginRedirectUrls().contains(url)) {
                    TaskRunner.post(LoginRedirectTask(this@InstagramLoginDialog))
                }
                EventTracker.track("login_ins_redirect", RedirectLogger(url))
                // The base WebViewClient returns false, so the WebView keeps loading the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView.webChromeClient = LoginChromeClient(bar, animDuration)
        val instagramUrl = "https://www.instagram.com/accounts/login/"
        webView.loadUrl(instagramUrl)
    }
}
