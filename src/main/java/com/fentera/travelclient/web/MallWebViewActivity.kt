/*
 * Hosts the mall web page in a WebView and connects it to native token refresh and payment. Page
 * callbacks switch between the progress bar, the page and the error text. When a load from the
 * home URL's origin finishes, token and client info are passed to the page's tokenHandlers
 * function. Page scripts call the "android" bridge methods to refresh the token, start Alipay or
 * WeChat payment, or close the screen. Results come back through ViewModel LiveData and RxBus
 * StatusCode events, which poll the status of the stored orderUuid and write access_token or
 * payResult as page globals.
 */
package com.fentera.travelclient.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.AppContextHolder
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.event.StatusCode
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.pay.PayViewModel
import com.fentera.travelclient.web.login.TokenRefreshViewModel
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_mall_web_view.*

class MallWebViewActivity : BaseActivity() {

    // Activity-scoped ViewModel, created on first access; that first access is in initView or in a
    // bridge call.
    private val tokenViewModel: TokenRefreshViewModel by lazy {
        ViewModelProvider(this)[TokenRefreshViewModel::class.java]
    }

    private val payViewModel: PayViewModel by lazy {
        ViewModelProvider(this)[PayViewModel::class.java]
    }

    // Only the scheme, host and port of this URL matter to isMallOrigin; the path and the fragment
    // after # are ignored.
    private val mallHomeUrl: String = "https://admin3-dev.shop.example/siteMall/#/"

    // Set by jsPay and read by every status poll; a StatusCode event before any payment polls with
    // an empty uuid.
    private var orderUuid: String = ""
    // Set by a main-frame error and cleared at the end of each onPageFinished, so it only affects
    // the load it came from.
    private var hasLoadError: Boolean = false
    private var statusSubscription: Disposable? = null

    // Written on the UI thread in onPageStarted but read in bridge methods, which WebView calls on
    // a background thread.
    @Volatile
    private var onMallPage: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_mall_web_view

    override fun initData(savedInstanceState: Bundle?) {
        webView.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Recomputed for each navigation, so leaving the mall origin makes
                    // jsRefreshToken and jsPay return early.
                    onMallPage = isMallOrigin(url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pbLoadWeb.setShow(false)
                    if (!hasLoadError) {
                        webView.setShow(true)
                        if (isMallOrigin(url)) {
                            // Posted so the script runs on the UI thread after this callback has
                            // returned.
                            webView.post {
                                sendTokenInfo()
                            }
                        }
                    }
                    // Example: a failed load shows tvLoadError; a retry that then succeeds finds
                    // the flag cleared and shows the page again.
                    hasLoadError = false
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Only the page itself failing hides it; a failed image or script does not.
                    if (request?.isForMainFrame == false) return
                    hasLoadError = true
                    webView.setShow(false)
                    tvLoadError.setShow(true)
                }


            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Progress values of 10 or below leave the bar unchanged.
                    if (newProgress > 10) {
                        pbLoadWeb.progress = newProgress
                    }
                }
            }

            // A retry always reloads the home URL, not the URL that failed.
            tvLoadError.setOnClickListener {
                tvLoadError.setShow(false)
                loadHomeUrl()
            }

            settings.javaScriptEnabled = true
            // Exposes this activity's @JavascriptInterface methods to page scripts as
            // window.android; jsRefreshToken and jsPay act only while onMallPage is true.
            webView.addJavascriptInterface(this@MallWebViewActivity, "android")
            // Subscribed before the first load; disposed in onDestroy.
            subscribePayStatus()

            loadHomeUrl()
        }
    }

    override fun initView() {
        tokenViewModel.accessTokenLiveData.run {
            // Each refreshed token is written into the page, but only while the current URL has
            // the mall origin.
            observe(this@MallWebViewActivity, Observer { accessToken ->
                injectAccessToken(accessToken)
            })
        }

        payViewModel.run {
            // Each pollResultLive emission starts another poll for the same order, so the
            // ViewModel drives repeated polling.
            pollResultLive.observe(this@MallWebViewActivity, Observer {
                payViewModel.pollPayStatus(orderUuid)
            })

            payResultLive.observe(this@MallWebViewActivity, Observer {
                // The page learns the outcome only by reading the payResult global.
                injectPayResult("SUCCESS")
            })

            orderErrorLive.observe(this@MallWebViewActivity, Observer {
                injectPayResult("FAILTURE")
            })
        }
    }


    private fun loadHomeUrl() {
        pbLoadWeb.setShow(true)
        webView.loadUrl(mallHomeUrl)
    }

    private fun isMallOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        val home = Uri.parse(mallHomeUrl)
        return uri.scheme.equals(home.scheme, ignoreCase = true) &&
                uri.host.equals(home.host, ignoreCase = true) &&
                uri.port == home.port
    }

    private fun sendTokenInfo() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", UserSession.accessToken)
        jsonObject.addProperty("client_type", "ANDROID")
        jsonObject.addProperty("client_brand", AppUtils.getClientBrand(AppContextHolder.context))
        jsonObject.addProperty("app_version", AppUtils.getVersionName(AppContextHolder.context))
        // The JsonObject's toString yields a JSON object literal, which is passed as the argument
        // to tokenHandlers.
        webView.evaluateJavascript("javascript:tokenHandlers($jsonObject)", null)
    }


    private fun injectAccessToken(accessToken: String) {
        if (!isMallOrigin(webView.url)) return
        webView.evaluateJavascript("javascript:access_token=\"$accessToken\"", null)
    }

    private fun injectPayResult(payResult: String) {
        webView.evaluateJavascript("javascript:payResult=\"$payResult\"", null)
    }

    @JavascriptInterface
    fun jsRefreshToken() {
        if (!onMallPage) return
        tokenViewModel.refreshToken()
    }

    @JavascriptInterface
    fun jsPay(uuid: String, str: String, payMethod: String) {
        if (!onMallPage) return
        // Stored for the later polls started by pollResultLive and by RxBus StatusCode events.
        orderUuid = uuid
        // Any other method value only shows a toast and starts no payment.
        when (payMethod) {
            "ZHIFUBAO" -> {
                payViewModel.payAlipayAsync(this, str)
            }
            "WEIXIN" -> {
                payViewModel.payWechatAsync(this, str)
            }
            else -> {
                ToastUtils.show(this, "请选择支付方式")
            }
        }
    }

    @JavascriptInterface
    fun finishPage() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        statusSubscription?.dispose()
    }


    private fun subscribePayStatus() {
        // Every StatusCode event, whatever its content, polls the current orderUuid on the main
        // thread.
        statusSubscription = RxBus.getInstance()
            .toObservable(StatusCode::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { payViewModel.pollPayStatus(orderUuid) }
    }

}
