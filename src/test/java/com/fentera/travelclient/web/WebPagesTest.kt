/*
 * Robolectric tests of the app's web pages against the backend that BackendRule runs. Each test
 * launches a WebView activity and reads, from its ShadowWebView, the URL the activity loaded or
 * the script it last evaluated. Where needed, the test fetches that URL with OkHttp to check the
 * page the server returns. ShadowWebView fires no WebViewClient callbacks, so failed and loaded
 * call the activity's client by hand, in the order a real load would. UserSession and the login
 * state are set before launching.
 */
package com.fentera.travelclient.web

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Blocking GET that returns the status code and the body text; use closes the response
     * afterwards.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code() to it.body()!!.string() }

    /**
     * The shadow records lastLoadedUrl and lastEvaluatedJavascript, which the tests read in place
     * of a rendered page.
     */
    private fun web(a: android.app.Activity): Pair<WebView, ShadowWebView> =
        a.findViewById<WebView>(R.id.webView).let { it to shadowOf(it) }

    /** The host's callback for a failed load of the page itself or of one of its images. */
    private fun failed(view: WebView, mainFrame: Boolean) = shadowOf(view).run {
        webViewClient.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(lastLoadedUrl).let { if (mainFrame) it else it.buildUpon().path("/logo.png").build() }
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
    }

    /** The host's callbacks for a page that loaded, one of its images failing if so asked. */
    private fun loaded(view: WebView, imageFailed: Boolean = false) = shadowOf(view).run {
        // The calls go started, then the optional image error, then finished, which is the order a
        // WebView uses; the activity's client decides from them what to show.
        webViewClient.onPageStarted(view, lastLoadedUrl, null)
        if (imageFailed) failed(view, mainFrame = false)
        webViewClient.onPageFinished(view, lastLoadedUrl)
    }

    @Test
    fun thePricingPageLoadsWithItsTitleAndRetriesAfterAnError() {
        UserSession.campusId = "campus-east"
        val url = WebUrls.detailUrl
        val a = launch<WebViewActivity>(Intent().putExtra(WebUrls.URL_KEY, url))
        val (view, page) = web(a)
        assertEquals("计费说明", a.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // The activity appends client_app_id to the pricing URL, and the join with & shows that
        // detailUrl already carries a query.
        assertEquals("$url&client_app_id=YOUR_DEFAULT_WECHAT_APP_ID", page.lastLoadedUrl)
        val (code, html) = fetch(page.lastLoadedUrl)
        assertEquals(200, code)
        assertTrue(html, html.contains("计费说明"))
        // An image that fails leaves the page shown.
        loaded(view, imageFailed = true)
        val error = a.findViewById<View>(R.id.tvLoadError)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, error.visibility)

        failed(view, mainFrame = true)
        // Finishing after a main-frame error must not undo the error: the WebView stays hidden and
        // the error text stays shown.
        page.webViewClient.onPageFinished(view, page.lastLoadedUrl)
        assertEquals(View.GONE, view.visibility)
        assertEquals(View.VISIBLE, error.visibility)
        // Loading another URL first makes the next check prove that tapping the error text
        // reloaded the page, rather than reading a stale lastLoadedUrl.
        view.loadUrl("about:blank")
        error.performClick()
        assertEquals("$url&client_app_id=YOUR_DEFAULT_WECHAT_APP_ID", page.lastLoadedUrl)
        loaded(view)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, error.visibility)
        // Once the page finishes loading, the progress bar is hidden too.
        assertEquals(View.GONE, a.findViewById<View>(R.id.pbLoadWeb).visibility)
    }

    @Test
    fun aNoticeOpensItsOwnUrlAsItIs() {
        val notice = backend.server.baseUrl() + "wx/v1/notice/img?img=notice/1.png"
        val a = launch<WebViewActivity>(Intent().putExtra(WebUrls.NOTICE_URL_KEY, notice))
        // Unlike the pricing page, this URL gets no client_app_id appended.
        assertEquals(notice, web(a).second.lastLoadedUrl)
    }

    @Test
    fun inviteFriendsLoadsThePageOfTheUsersInvitationCode() {
        backend.login()
        val a = launch<InviteFriendsWebViewActivity>()
        val (_, page) = web(a)
        // The URL is only set after the invitation code arrives from the backend, so the test
        // waits for it.
        awaitMain { page.lastLoadedUrl != null }
        // Asks the same API for the expected code, so the assertion does not depend on fixed data.
        val code = ApiClient.getService().getInvitationCode().blockingFirst().data!!.invitationCode
        assertTrue(page.lastLoadedUrl.endsWith("doc=invite&invitationCode=$code"))
        val (status, html) = fetch(page.lastLoadedUrl)
        assertEquals(200, status)
        assertTrue(html, html.contains(code))
    }

    @Test
    fun theShopGetsTheTokenRefreshesItAndLearnsAnUnpaidPayment() {
        backend.login()
        val a = launch<MallWebViewActivity>()
        val (view, page) = web(a)
        loaded(view, imageFailed = true)
        assertEquals(View.VISIBLE, view.visibility)
        // After the load, the activity hands the page its token by evaluating tokenHandlers with
        // JSON that holds the current access token.
        awaitMain { page.lastEvaluatedJavascript?.startsWith("javascript:tokenHandlers(") == true }
        assertTrue(page.lastEvaluatedJavascript.contains("\"token\":\"${UserSession.accessToken}\""))

        val old = UserSession.accessToken
        // Called directly, as the page's script would call it; it must fetch a new token, store it
        // in UserSession and pass it to the page.
        a.jsRefreshToken()
        awaitMain { page.lastEvaluatedJavascript.startsWith("javascript:access_token=") }
        assertNotEquals(old, UserSession.accessToken)
        assertEquals("javascript:access_token=\"${UserSession.accessToken}\"", page.lastEvaluatedJavascript)

        // A real recharge order of 10.0 to be paid with Alipay; its str is the order info handed
        // to the SDK.
        val order = ApiClient.getService().createPayOrder(PayItemType.RECHARGE, PayMethod.ZHIFUBAO, 10.0, null).blockingFirst().data!!
        a.jsPay(order.payOrderDO.uuid, order.str, "ZHIFUBAO")
        // PayTask.markPaid was not called, so the stub answers 6001 and the page must be told
        // FAILTURE; the long wait allows for the network calls before the payment completes.
        awaitMain(20_000) { page.lastEvaluatedJavascript == "javascript:payResult=\"FAILTURE\"" }
        // Proves the order string reached payV2 unchanged.
        assertEquals(order.str, PayTask.getLastOrderInfo())

        a.finishPage()
        assertTrue(a.isFinishing)
    }
}
