/*
 * Shows one web page chosen from intent extras. A URL_KEY value takes precedence and has a
 * channel-based client_app_id appended. Without it, the NOTICE_URL_KEY value is loaded as is. A
 * toolbar title is set only for the two known pricing document URLs, and the toolbar back arrow
 * acts like the back key.
 */
package com.fentera.travelclient.web

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {

    // Query fragment beginning with "&", assigned in loadWebContent before the load URL is built
    // from it.
    private lateinit var appId: String
    // Set by a main-frame error and cleared after each finished load, so one failure does not hide
    // later loads.
    private var loadError: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        loadWebContent()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow that loadWebContent enables on the action bar.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Reads the extras again on each call, sets up the toolbar and the WebView clients, then loads
    // the chosen URL.
    fun loadWebContent() {
        val title: String
        val url: String? = intent.getStringExtra(WebUrls.URL_KEY)
        val noticeUrl: String? = intent.getStringExtra(WebUrls.NOTICE_URL_KEY)

        title = if (url.isNullOrEmpty()) {
            ""
        } else {
            when (url) {
                // Exact match against detailUrl as built at this moment with the current campus
                // id; a different campus id gives no title.
                WebUrls.detailUrl -> {
                    "计费说明"
                }
                else -> {
                    // Substring test, e.g. detailBikeUrl followed by a bike type value still gets
                    // this title.
                    if (url.indexOf(WebUrls.detailBikeUrl) != -1) "计价规则"
                    else ""
                }
            }
        }
        // An empty title leaves the toolbar text from the layout in place.
        if (title.isNotEmpty()) {
            tvToolbarTitle.text = title
        }

        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
        }

        supportActionBar?.let {
            // Hides the action bar's own title so only tvToolbarTitle shows.
            it.setDisplayShowTitleEnabled(false)
        }

        webView.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pbLoadWeb.setShow(false)
                    if (!loadError) {
                        webView.setShow(true)
                    }
                    loadError = false
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Only the page itself failing hides it; a failed image or script does not.
                    if (request?.isForMainFrame == false) return
                    loadError = true
                    webView.setShow(false)
                    tvLoadError.setShow(true)
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    if (newProgress > 10) {
                        pbLoadWeb.progress = newProgress
                    }
                }
            }

            val ws = settings
            ws.javaScriptEnabled = true
            Logger.logError("WebView UA:" + ws.userAgentString)

            // Any unknown channel gets the same id as "fentera".
            appId = when (AppUtils.getChannel(this@WebViewActivity)) {
                "fentera" -> "&client_app_id=YOUR_DEFAULT_WECHAT_APP_ID"
                "lemon" -> "&client_app_id=YOUR_ALT_WECHAT_APP_ID"
                else -> "&client_app_id=YOUR_DEFAULT_WECHAT_APP_ID"
            }
        }


        // appId starts with "&", so url must already carry a query string; each WebUrls value
        // does. A notice URL is loaded without appId, and with neither extra an empty string is
        // loaded.
        val loadUrl: String = when {
            !url.isNullOrEmpty() -> {
                "$url$appId"
            }
            noticeUrl.isNullOrEmpty() -> {
                ""
            }
            else -> {
                noticeUrl
            }
        }

        // A retry reloads the same URL computed above.
        tvLoadError.setOnClickListener {
            tvLoadError.setShow(false)
            loadUrl(loadUrl)
        }

        loadUrl(loadUrl)
    }


    private fun loadUrl(url: String) {
        pbLoadWeb.setShow(true)
        webView.loadUrl(url)
    }


}
