/*
 * Shows the about page. It sets the toolbar title, makes two rows open agreement screens, and
 * fills the footer text based on the channel that AppUtils reports for this build.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import org.jetbrains.anko.startActivity

/**
 * @description:关于我们页面
 */
class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val textView: TextView = findViewById(R.id.tvToolbarTitle)
        setToolBar(toolbar, textView, getString(R.string.setting_about_us))

        //查看用车协议
        findViewById<LinearLayout>(R.id.llUseBikeAgreement).setOnClickListener {
            // Opens the shared web view screen and passes the user agreement address under
            // WebUrls.URL_KEY.
            startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.userUrl);
        }

        //查看登录协议
        findViewById<LinearLayout>(R.id.llUserAgreement).setOnClickListener {
            // Opens the login agreement through LocalAgreementActivity's own start helper instead
            // of a web URL.
            LocalAgreementActivity.start(this, 0)
        }
        val versionStr  =   when(AppUtils.instance.getChannel(this)){
            "lemon"->{
                "示例科技 版权所有 渝ICP备00000000号-1"
            }
            "fentera"->{
                "样例网络 版权所有 沪ICP备00000000号-2"
            }
            else->{
                ""
            }
        }

        findViewById<TextView>(R.id.tvCompanyVersion).text=versionStr



    }

    override fun initView() {

    }
}
