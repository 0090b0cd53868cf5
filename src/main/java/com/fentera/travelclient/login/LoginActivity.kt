/*
 * Runs the one-key phone login flow. initData shows a loading dialog, installs a custom auth page
 * config on OneKeyLoginManager, then opens the auth page. Two callbacks decide what follows. The
 * open-page listener hides the dialog and falls back to LoginNormalActivity when the page cannot
 * be shown. The login listener passes a token to OneKeyLoginDialog on code 1000, finishes on 1011,
 * and otherwise sends the user to manual login. finish is overridden so that closing this screen
 * always opens MainActivity.
 */
package com.fentera.travelclient.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.ScreenUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.dpToPx
import com.fentera.travelclient.App
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.user.UserSession
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import org.json.JSONObject
import com.tencent.bugly.crashreport.CrashReport

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        Logger.logDebug("LoginActivity: ${System.currentTimeMillis()}")
        // The dialog shown here is hidden only in the open-page callback of startOneKeyLogin.
        initLoadingDialog()
        showLoading()
        // The theme config is set before startOneKeyLogin so the page opened there is built with
        // it.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(buildAuthPageConfig(this), null)
        startOneKeyLogin()
    }

    override fun initView() {
    }

    /**
     * Every close through finish, including code 1011 below, opens MainActivity after this screen
     * ends.
     */
    override fun finish() {
        super.finish()
        startActivity<MainActivity>()
    }

    private fun startOneKeyLogin() {
        OneKeyLoginManager.getInstance().openLoginAuth(
            false,
            OpenLoginAuthListener { code, result ->
                hideLoading()
                Logger.logDebug("OneKeyLogin,${code},${result}")
                // Falls back when UserSession.phoneSuperLoginInitSuccess is false or the open code
                // is anything but 1000; e.g. code 1000 with the flag false still opens
                // LoginNormalActivity.
                if (!UserSession.phoneSuperLoginInitSuccess || code != 1000) {
                    // The failure is posted to CrashReport as a caught exception carrying the code
                    // and result, so it is recorded without crashing the app.
                    CrashReport.postCatchedException(Throwable("一键登录——拉起授权页失败, code: $code, result: $result"))
                    startActivity<LoginNormalActivity>()
                }
            },
            OneKeyLoginListener { code, result ->
                Logger.logDebug("OneKeyLogin,${code},${result}")
                when (code) {
                    1000 -> {
                        // The result is parsed as JSON, and its token field is handed to
                        // OneKeyLoginDialog as the "token" extra.
                        startActivity<OneKeyLoginDialog>("token" to JSONObject(result).optString("token"))
                    }
                    // Code 1011 closes this screen, which through the overridden finish opens
                    // MainActivity.
                    1011 -> finish()
                    else -> {
                        // Any other code is reported, a toast is shown, and the user is sent to
                        // manual login.
                        CrashReport.postCatchedException(Throwable("$code, result: $result"))
                        ToastUtils.show(this, "")
                        startActivity<LoginNormalActivity>()
                    }
                }
            }
        )
    }

    /**
     * Builds the auth page look: builder sizes and offsets are plain numbers, while the three
     * custom views get layout params computed with dpToPx and the screen width.
     */
    private fun buildAuthPageConfig(context: Context): ShanYanUIConfig {
        val background = context.resources.getDrawable(R.drawable.shape_radius_50_yellow)
        val logoView = View.inflate(this, R.layout.layout_login_title, null)
        logoView.findViewById<TextView>(R.id.tvTitle).text = App.appName
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title view spans the full width and
        // wraps its height.
        logoView.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val authLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_login_background, null) as RelativeLayout
        RelativeLayout.LayoutParams(-2, -2).apply {
            // The background strip is the screen width minus dpToPx(50f), centred and pushed down
            // by dpToPx(170f); e.g. a width of 1080 and dpToPx(50f) of 150 give 930.
            width = ScreenUtils.getScreenWidth(this@LoginActivity) - dpToPx(50f).toInt()
            height = dpToPx(37.1f).toInt()
            setMargins(0, dpToPx(170f).toInt(), 0, 0)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            authLayout.layoutParams = this
        }

        val normalLoginView =
            LayoutInflater.from(context).inflate(R.layout.layout_login_switch_normal, null) as RelativeLayout
        RelativeLayout.LayoutParams(-2, -2).apply {
            // The switch view is pinned to the right edge, with a right margin of dpToPx(33f) and
            // a top margin of dpToPx(178f).
            setMargins(0, dpToPx(178f).toInt(), dpToPx(33f).toInt(), 0)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            normalLoginView.layoutParams = this
        }

        // The agreement link reuses the bundled registration agreement asset that
        // PrivacyPolicyActivity also loads.
        return ShanYanUIConfig.Builder()
            .setNavColor(Color.parseColor("#FFFFFF"))
            .setNavText("").setLogoWidth(35).setLogoHeight(35).setLightColor(true)
            .setDialogDimAmount(0F).setAuthNavTransparent(true).setLogoHidden(true)
            .setNumberColor(resources.getColor(R.color.colorAppText))
            .setNumFieldOffsetY(163).setNumberSize(18).setLogoOffsetY(50).setNumFieldHeight(33)
            .setNumberBold(false)
            .setSloganTextColor(resources.getColor(R.color.darkGray))
            .setSloganOffsetX(25)
            .setSloganOffsetY(215)
            .setSloganTextSize(12)
            .setLogBtnText("")
            .setLogBtnTextColor(Color.parseColor("#3E2E00"))
            .setLogBtnImgPath(background)
            .setLogBtnTextSize(14)
            .setLogBtnHeight(45).setLogBtnWidth(
                ScreenUtils.getScreenWidth(
                    this,
                    true
                ) - 50
            )
            .setLogBtnOffsetY(241)
            .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#A67C2E"))
            .setAppPrivacyOne(
                "",
                "file:///android_asset/www/fentera_registration_agreement.html"
            )
            .setPrivacyText("", " ", "", "", "${App.appName}")
            .setPrivacyOffsetY(296)
            .setPrivacyState(true).setPrivacySmhHidden(true)
            .setPrivacyTextSize(11).setPrivacyOffsetX(28).setCheckBoxWH(12, 12)
            .setCheckedImgPath(resources.getDrawable(R.drawable.ic_round_check_true))
            .setUncheckedImgPath(resources.getDrawable(R.drawable.ic_round_check_false))
            .setcheckBoxOffsetXY(0, 2)
            .setCheckBoxMargin(10, 10, 5, 10)
            .addCustomView(logoView, false, false, null)
            .addCustomView(normalLoginView, false, false, object : ShanYanCustomInterface {
                // Only the switch view gets a click handler; tapping it opens LoginNormalActivity,
                // while the title and background views are added with a null handler.
                override fun onClick(context: Context?, view: View?) {
                    startActivity<LoginNormalActivity>()
                }
            })
            .addCustomView(authLayout, false, false, null)
            .build()
    }
}
