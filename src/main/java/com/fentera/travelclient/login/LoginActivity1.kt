package com.fentera.travelclient.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.d.f
import com.chuanglan.shanyan_sdk.d.g
import com.chuanglan.shanyan_sdk.d.h
import com.chuanglan.shanyan_sdk.e.b_2
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.bus.ScreenUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.dpToPx
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.App
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.ViewIds
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.tencent.bugly.crashreport.CrashReport

class LoginActivity1 : BaseActivity() {

    private var phoneValid = false

    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private fun setupListeners() {
        findViewById<EditText>(ViewIds.etPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val current = editable.toString()
                if (PhoneUtils.isPhoneNumber(current)) {
                    findViewById<Button>(ViewIds.btStart).apply {
                        phoneValid = true
                        setBackgroundResource(R.drawable.bg_button_1)
                    }
                } else {
                    findViewById<Button>(ViewIds.btStart).apply {
                        phoneValid = false
                        setBackgroundResource(R.drawable.bg_button_disable)
                    }
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }
        })

        findViewById<Button>(ViewIds.btStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!phoneValid) {
                    return
                }
                showLoading()
                observeLoginEvent().sendSms(findViewById<EditText>(ViewIds.etPhone).text.toString())
            }
        })

        findViewById<AppCompatCheckBox>(ViewIds.cbAgree).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                button?.isChecked = isChecked
            }
        })

        findViewById<TextView>(ViewIds.tvExplain).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                LocalAgreementActivity.start(
                    this@LoginActivity1,
                    2
                )
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun initView() {
        observeLoginEvent().smsCode.a(this, object : Observer<String> {
            override fun onChanged(smsCode: String?) {
                startActivity(
                    Intent(this@LoginActivity1, LoginActivity2::class.java).putExtra(
                        "phone",
                        findViewById<EditText>(ViewIds.etPhone).text.toString()
                    )
                )
                ToastUtils.showToast(this@LoginActivity1, "验证码已发送")
                hideLoading()
            }

        })

        observeLoginEvent().errorInfo.a(this, object : Observer<ApiException> {
            override fun onChanged(errorInfo: ApiException?) {
                hideLoading()
                this@LoginActivity1.showAlertDialog(null, errorInfo!!.errorMessage, errorInfo.errorCode)
            }

        })

    }

    override fun initData(bundle: Bundle?) {
        setToolBar(findViewById(ViewIds.toolbar), findViewById(ViewIds.tvToolbarTitle))

        findViewById<TextView>(ViewIds.tvTitle).setText("" + App.appName)

        setStatusBar()
        setupListeners()
        showLoading()
        val oneKeyLoginUI = buildOneKeyLoginUi(this)
        a_2.a().a(oneKeyLoginUI, null)
        initOneKeyLogin()
    }

    private fun initOneKeyLogin() {
        a_2.a().a(false, object : g {

            override fun a(i: Int, result: String?) {
                hideLoading()
                Logger.instance.logError("OneKeyLogin," + i + "," + result)
                if (!UserSession.phoneSuperLoginInitSuccess || i != 1000) {
                    CrashReport.postCatchedException(Throwable("一键登录——拉起授权页失败, code: $i, result: $result"))
                    a_2.a().b()
                }
            }
        }, object : f {
            override fun a(i: Int, result: String?) {
                Logger.instance.logError("OneKeyLogin,$i,$result")
                if (i == 1000) {
                    startActivity(Intent(this@LoginActivity1, OneKeyLoginDialog::class.java))
                } else if (i != 1011) {
                    CrashReport.postCatchedException(Throwable("" + i + ", result: " + result))
                    ToastUtils.showToast(this@LoginActivity1, "")
                    a_2.a().b()
                } else {
                    this@LoginActivity1.finish()
                }
            }
        })
    }

    private fun buildOneKeyLoginUi(
        context: Context
    ): b_2 {
        val bgDrawable = context.resources.getDrawable(R.drawable.bg_button_1)

        val title = View.inflate(this@LoginActivity1, R.layout.layout_one_key_login_title, null)
        title.findViewById<TextView>(R.id.tvTitle).text = App.appName
        title.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val background = LayoutInflater.from(context).inflate(R.layout.layout_one_key_login_background, null) as RelativeLayout
        val paramsBg = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsBg.width = ScreenUtils.getScreenWidth(this@LoginActivity1) - dpToPx(50f).toInt()
        paramsBg.height = dpToPx(37.1f).toInt()
        paramsBg.setMargins(0, dpToPx(150f).toInt(), 0, 0)
        paramsBg.addRule(RelativeLayout.CENTER_HORIZONTAL)
        background.setLayoutParams(paramsBg)

        val accountSwitch = LayoutInflater.from(context).inflate(R.layout.layout_one_key_login_switch_normal, null) as RelativeLayout
        val paramsSwitch = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsSwitch.setMargins(0, dpToPx(160f).toInt(), dpToPx(33f).toInt(), 0)
        paramsSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        accountSwitch.setLayoutParams(paramsSwitch)

        // 一键登录授权页配置
        return b_2.a_2().a(Color.parseColor(""))
            .a("")
            .b(35)
            .c(35)
            .b(true)
            .a(0f)
            .f(true)
            .a(true)
            .e(resources.getColor(R.color.mainText))
            .f(140)
            .h(15)
            .d(50)
            .g(25)
            .e(false)
            .t(resources.getColor(R.color.subLightText))
            .r(25)
            .q(200)
            .s(11)
            .b("")
            .k(Color.parseColor(""))
            .a(bgDrawable)
            .i(14)
            .m(40)
            .l(ScreenUtils.getScreenWidth(this@LoginActivity1, true) - 50)
            .j(226)
            .c(Color.parseColor(""), Color.parseColor(""))
            .a("", "file:///android_asset/www/fentera_registration_agreement.html")
            .a("", " ", "", "", "" + App.appName + "")
            .o(280)
            .c(true)
            .d(true)
            .n(11)
            .p(28)
            .a(12, 12)
            .c(resources.getDrawable(R.drawable.ic_round_check_true))
            .b(resources.getDrawable(R.drawable.ic_round_check_false))
            .b(0, 2)
            .a(10, 10, 5, 10)
            .a(title, false, false, null)
            .a(accountSwitch, false, false, DismissListener)
            .a(background, false, false, null)
            .a()
    }

    private fun observeLoginEvent() = viewModelLazy.value

    private object DismissListener : h {
        override fun a(context: Context?, view: View?) {
            a_2.a().b()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_1
    }

}
