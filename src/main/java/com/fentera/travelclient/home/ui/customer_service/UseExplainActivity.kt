/*
 * Help menu screen where each of five rows opens WebViewActivity on a different help page, passing
 * that page's address from WebUrls under WebUrls.URL_KEY. All click wiring is done in initData, so
 * initView has nothing to set up.
 */
package com.fentera.travelclient.home.ui.customer_service

import android.os.Bundle
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import kotlinx.android.synthetic.main.activity_use_explain.*
import org.jetbrains.anko.startActivity

class UseExplainActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, "")
        ll1.setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.newComerUrl)
        }
        ll2.setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.beforeUsingUrl)
        }
        ll3.setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.detailUrl)
        }
        ll4.setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.bikeSafeUrl)
        }
        ll5.setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.damageCompensationUrl)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_use_explain
    }

    /**
     * Left empty because every view is bound in initData.
     */
    override fun initView() {
    }
}
