package com.fentera.travelclient.home.ui.customer_service

import android.os.Bundle
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.web.WebViewActivity
import kotlinx.android.synthetic.main.activity_use_explain.*
import org.jetbrains.anko.startActivity

class UseExplainActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, "")
        ll1.setOnClickListener {
            startActivity<WebViewActivity>()
        }
        ll2.setOnClickListener {
            startActivity<WebViewActivity>()
        }
        ll3.setOnClickListener {
            startActivity<WebViewActivity>()
        }
        ll4.setOnClickListener {
            startActivity<WebViewActivity>()
        }
        ll5.setOnClickListener {
            startActivity<WebViewActivity>()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_use_explain
    }

    override fun initView() {
    }
}
