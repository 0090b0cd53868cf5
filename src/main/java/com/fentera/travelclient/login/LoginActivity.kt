package com.fentera.travelclient.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fentera.baselibrary.utils.DensityUtil
import com.fentera.baselibrary.utils.LogUtil
import com.fentera.baselibrary.utils.ScreenUtil
import com.fentera.baselibrary.utils.ToastUtil
import com.fentera.travelclient.App
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppConfig
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.d.f
import com.chuanglan.shanyan_sdk.d.g
import com.chuanglan.shanyan_sdk.d.h
import com.chuanglan.shanyan_sdk.e.b_2
import com.tencent.bugly.crashreport.CrashReport

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        LogUtil.d("LoginActivity: ${System.currentTimeMillis()}")
        initStatusBar()
        showLoading()
        a_2.a().a(buildAuthPageConfig(this), null)
        startOneKeyLogin()
    }

    override fun setListeners() {
    }

    override fun finish() {
        super.finish()
        startActivity<MainActivity>()
    }

    private fun startOneKeyLogin() {
        a_2.a().a(
            false,
            g { code, result ->
                dismissLoading()
                LogUtil.d("OneKeyLogin,${code},${result}")
                if (!AppConfig.isOneKeyLoginEnabled() || code != 1000) {
                    CrashReport.postCatchedException(Throwable("一键登录——拉起授权页失败, code: $code, result: $result"))
                    startActivity<LoginNormalActivity>()
                }
            },
            f { code, result ->
                LogUtil.d("OneKeyLogin,${code},${result}")
                when (code) {
                    1000 -> {
                        startActivity<OneKeyLoginDialog>()
                    }
                    1011 -> finish()
                    else -> {
                        CrashReport.postCatchedException(Throwable("$code, result: $result"))
                        ToastUtil.show(this, "")
                        startActivity<LoginNormalActivity>()
                    }
                }
            }
        )
    }

    private fun buildAuthPageConfig(context: Context): b_2 {
        val background = context.resources.getDrawable(R.drawable.shape_radius_50_yellow)
        val logoView = View.inflate(this, R.layout.layout_login_title, null)
        logoView.findViewById<TextView>(R.id.tvTitle).text = App.getAppName()
        logoView.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val authLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_login_background, null) as RelativeLayout
        RelativeLayout.LayoutParams(-2, -2).apply {
            width = ScreenUtil.getScreenWidth(this@LoginActivity) - DensityUtil.dp2px(50f).toInt()
            height = DensityUtil.dp2px(37.1f).toInt()
            setMargins(0, DensityUtil.dp2px(170f).toInt(), 0, 0)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            authLayout.layoutParams = this
        }

        val normalLoginView =
            LayoutInflater.from(context).inflate(R.layout.layout_login_switch_normal, null) as RelativeLayout
        RelativeLayout.LayoutParams(-2, -2).apply {
            setMargins(0, DensityUtil.dp2px(178f).toInt(), DensityUtil.dp2px(33f).toInt(), 0)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            normalLoginView.layoutParams = this
        }

        return b_2.a_2()
            .a(Color.parseColor(""))
            .a("").b(35).c(35).b(true)
            .a(0F).f(true).a(true)
            .e(resources.getColor(R.color.colorAppText))
            .f(163).h(18).d(50).g(33)
            .e(false)
            .t(resources.getColor(R.color.darkGray))
            .r(25)
            .q(215)
            .s(12)
            .b("")
            .k(Color.parseColor(""))
            .a(background)
            .i(14)
            .m(45).l(
                ScreenUtil.getScreenWidth(
                    this,
                    true
                ) - 50
            )
            .j(241)
            .c(Color.parseColor(""), Color.parseColor(""))
            .a(
                "",
                "file:///android_asset/www/fentera_registration_agreement.html"
            )
            .a("", " ", "", "", "${App.getAppName()}")
            .o(296)
            .c(true).d(true)
            .n(11).p(28).a(12, 12)
            .c(resources.getDrawable(R.drawable.ic_round_check_true))
            .b(resources.getDrawable(R.drawable.ic_round_check_false))
            .b(0, 2)
            .a(10, 10, 5, 10)
            .a(logoView, false, false, null)
            .a(normalLoginView, false, false, object : h {
                override fun a(context: Context?, view: View?) {
                    startActivity<LoginNormalActivity>()
                }
            })
            .a(authLayout, false, false, null)
            .a()
    }
}
