/*
 * Shows the invite-friends page. It asks the API for the user's invitation code with a loading
 * dialog up. On success it loads a server page into the WebView with that code as a query
 * parameter; on a business error it shows an alert with the error's message and code.
 */
package com.fentera.travelclient.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.R
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.data.InviteFriendsData
import com.fentera.travelclient.common.oneStopService

/**
 * 邀请好友: asks the server for the user's invitation code and shows the invitation page for it.
 */
class InviteFriendsWebViewActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web_view

    override fun initData(savedInstanceState: Bundle?) {
        // Creates the loading dialog that showLoading and hideLoading in initView use.
        initLoadingDialog()
    }

    override fun initView() {
        setToolBar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.tvToolbarTitle), getString(R.string.invite_friends))
        val webView = findViewById<WebView>(R.id.webView)
        // Setting a plain WebViewClient keeps page navigation inside this WebView and stops links
        // from going to an external browser.
        webView.webViewClient = WebViewClient()
        showLoading()
        ApiClient.getService().getInvitationCode().oneStopService().subscribe(object : BaseObserver<InviteFriendsData>() {
            override fun onSuccess(data: InviteFriendsData?) {
                hideLoading()
                // The URL is the configured base URL plus a fixed path. With null data the dialog
                // still closes, but the WebView stays blank.
                data?.let { webView.loadUrl(ServerConfig.baseUrl + "/wx/v1/document?doc=invite&invitationCode=" + it.invitationCode) }
            }

            override fun onBusinessError(error: ApiException) {
                hideLoading()
                // Both callbacks call hideLoading, so the dialog does not stay up once a reply has
                // arrived.
                showAlertDialog(null, error.errorMessage, error.code)
            }
        })
    }
}
