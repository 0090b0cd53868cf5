/*
 * Runs the phone login entry screen. On start it shows a loading dialog, applies a ShanYan one-key
 * login theme and opens the SDK auth page. If that page fails to open, it is closed and the manual
 * form here remains. The manual path sends an SMS request only when PhoneUtils accepts the number
 * and the agreement box is checked. A value on smsCode then opens LoginActivity2 with the phone,
 * and a value on smsError shows an alert. A successful one-key login opens OneKeyLoginDialog with
 * the token from the SDK result.
 */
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
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.bus.ScreenUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.dpToPx
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.App
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject

class LoginActivity1 : BaseActivity() {

    /**
     * Holds the latest validation result for etPhone; btStart clicks are ignored while this is
     * false.
     */
    private var phoneValid = false

    /**
     * The ViewModel is fetched from ViewModelProvider on first use, after the activity exists;
     * loginViewModel() reads it.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private fun setupListeners() {
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val current = editable.toString()
                // Validation runs again on every edit, so phoneValid and the button background
                // follow the current text.
                if (PhoneUtils.isPhoneNumber(current)) {
                    findViewById<Button>(R.id.btStart).apply {
                        phoneValid = true
                        setBackgroundResource(R.drawable.bg_button_1)
                    }
                } else {
                    findViewById<Button>(R.id.btStart).apply {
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

        findViewById<Button>(R.id.btStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checks run in order: an invalid phone does nothing, an unchecked agreement shows
                // a toast, and only then does loading start and the SMS request go out.
                if (!phoneValid) {
                    return
                }
                if (!findViewById<AppCompatCheckBox>(R.id.cbAgree).isChecked) {
                    ToastUtils.show(this@LoginActivity1, "请先阅读并同意《用户协议与隐私政策》")
                    return
                }
                showLoading()
                // The number is read from the field at click time, not from a cached copy of the
                // validated text.
                loginViewModel().sendSms(findViewById<EditText>(R.id.etPhone).text.toString())
            }
        })

        findViewById<AppCompatCheckBox>(R.id.cbAgree).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                button?.isChecked = isChecked
            }
        })

        findViewById<TextView>(R.id.tvExplain).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                LocalAgreementActivity.start(
                    this@LoginActivity1,
                    2
                )
            }
        })
    }

    /**
     * Each back press first leaves this screen and then starts HomeActivity, so leaving login by
     * back goes to home.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun initView() {
        // Each emitted code opens LoginActivity2 with the phone read from etPhone at that moment,
        // then hides the loading started by the btStart click.
        loginViewModel().smsCode.observe(this, object : Observer<String> {
            override fun onChanged(smsCode: String?) {
                startActivity(
                    Intent(this@LoginActivity1, LoginActivity2::class.java).putExtra(
                        "phone",
                        findViewById<EditText>(R.id.etPhone).text.toString()
                    )
                )
                ToastUtils.show(this@LoginActivity1, "验证码已发送")
                hideLoading()
            }

        })

        loginViewModel().smsError.observe(this, object : Observer<ApiException> {
            override fun onChanged(errorInfo: ApiException?) {
                hideLoading()
                // A null error throws here; otherwise the alert receives the error message and
                // code.
                this@LoginActivity1.showAlertDialog(null, errorInfo!!.errorMessage, errorInfo.code)
            }

        })

    }

    /**
     * Listeners and the loading dialog are set up before showLoading. The theme is applied to
     * OneKeyLoginManager before openLoginAuth runs in initOneKeyLogin, so the page opened there
     * can use it.
     */
    override fun initData(bundle: Bundle?) {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle))

        // The empty-string prefix turns App.appName into a String for setText.
        findViewById<TextView>(R.id.tvTitle).setText("" + App.appName)

        setupListeners()
        initLoadingDialog()
        // This loading dialog is hidden in getOpenLoginAuthStatus, once the SDK reports whether
        // the auth page opened.
        showLoading()
        val oneKeyLoginUI = buildOneKeyLoginUi(this)
        OneKeyLoginManager.getInstance().setAuthThemeConfig(oneKeyLoginUI, null)
        initOneKeyLogin()
    }

    private fun initOneKeyLogin() {
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {

            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                hideLoading()
                Logger.instance.logError("OneKeyLogin," + code + "," + result)
                // The auth page is closed when UserSession does not record a successful SDK init
                // or the status is not 1000. For example, a successful init with code 1023 posts a
                // Bugly report and closes the page, which leaves the manual form.
                if (!UserSession.phoneSuperLoginInitSuccess || code != 1000) {
                    CrashReport.postCatchedException(Throwable("一键登录——拉起授权页失败, code: $code, result: $result"))
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                Logger.instance.logError("OneKeyLogin,$code,$result")
                // There are three outcomes. Code 1000 parses result as JSON and passes its token
                // to OneKeyLoginDialog; optString gives an empty token if the field is absent.
                // Code 1011 finishes this activity. Any other code is reported to Bugly, shows a
                // toast and closes the auth page.
                if (code == 1000) {
                    startActivity(Intent(this@LoginActivity1, OneKeyLoginDialog::class.java).putExtra("token", JSONObject(result).optString("token")))
                } else if (code != 1011) {
                    CrashReport.postCatchedException(Throwable("" + code + ", result: " + result))
                    ToastUtils.show(this@LoginActivity1, "")
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                } else {
                    this@LoginActivity1.finish()
                }
            }
        })
    }

    /**
     * Builds the auth page theme: three custom views (a title with App.appName, an account switch
     * and a background), plus builder sizes and Y offsets that place the number, slogan, login
     * button and privacy row from top to bottom.
     */
    private fun buildOneKeyLoginUi(
        context: Context
    ): ShanYanUIConfig {
        // The auth page login button uses the same enabled-state drawable as btStart.
        val bgDrawable = context.resources.getDrawable(R.drawable.bg_button_1)

        val title = View.inflate(this@LoginActivity1, R.layout.layout_one_key_login_title, null)
        title.findViewById<TextView>(R.id.tvTitle).text = App.appName
        title.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val background = LayoutInflater.from(context).inflate(R.layout.layout_one_key_login_background, null) as RelativeLayout
        val paramsBg = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Width is the screen width minus 50dp, so a centered view leaves 25dp on each side. If
        // dpToPx scales by a density of 3, a 1080px screen gives 1080 - 150 = 930px.
        paramsBg.width = ScreenUtils.getScreenWidth(this@LoginActivity1) - dpToPx(50f).toInt()
        paramsBg.height = dpToPx(37.1f).toInt()
        paramsBg.setMargins(0, dpToPx(150f).toInt(), 0, 0)
        paramsBg.addRule(RelativeLayout.CENTER_HORIZONTAL)
        background.setLayoutParams(paramsBg)

        val accountSwitch = LayoutInflater.from(context).inflate(R.layout.layout_one_key_login_switch_normal, null) as RelativeLayout
        val paramsSwitch = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The switch sits 10dp below the background's 150dp top margin and 33dp in from the right
        // edge.
        paramsSwitch.setMargins(0, dpToPx(160f).toInt(), dpToPx(33f).toInt(), 0)
        paramsSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        accountSwitch.setLayoutParams(paramsSwitch)

        // 一键登录授权页配置
        return ShanYanUIConfig.Builder().setNavColor(Color.parseColor("#FFFFFF"))
            .setNavText("")
            .setLogoWidth(35)
            .setLogoHeight(35)
            .setLightColor(true)
            .setDialogDimAmount(0f)
            .setAuthNavTransparent(true)
            .setLogoHidden(true)
            .setNumberColor(resources.getColor(R.color.mainText))
            .setNumFieldOffsetY(140)
            .setNumberSize(15)
            .setLogoOffsetY(50)
            .setNumFieldHeight(25)
            .setNumberBold(false)
            .setSloganTextColor(resources.getColor(R.color.subLightText))
            .setSloganOffsetX(25)
            .setSloganOffsetY(200)
            .setSloganTextSize(11)
            .setLogBtnText("")
            .setLogBtnTextColor(Color.parseColor("#3E2E00"))
            .setLogBtnImgPath(bgDrawable)
            .setLogBtnTextSize(14)
            .setLogBtnHeight(40)
            .setLogBtnWidth(ScreenUtils.getScreenWidth(this@LoginActivity1, true) - 50)
            .setLogBtnOffsetY(226)
            .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#A67C2E"))
            .setAppPrivacyOne("", "file:///android_asset/www/fentera_registration_agreement.html")
            .setPrivacyText("", " ", "", "", "" + App.appName + "")
            .setPrivacyOffsetY(280)
            .setPrivacyState(true)
            .setPrivacySmhHidden(true)
            .setPrivacyTextSize(11)
            .setPrivacyOffsetX(28)
            .setCheckBoxWH(12, 12)
            .setCheckedImgPath(resources.getDrawable(R.drawable.ic_round_check_true))
            .setUncheckedImgPath(resources.getDrawable(R.drawable.ic_round_check_false))
            .setcheckBoxOffsetXY(0, 2)
            .setCheckBoxMargin(10, 10, 5, 10)
            .addCustomView(title, false, false, null)
            .addCustomView(accountSwitch, false, false, DismissListener)
            .addCustomView(background, false, false, null)
            .build()
    }

    /**
     * The single accessor for the lazily created LoginViewModel, used by the listeners and
     * observers.
     */
    private fun loginViewModel() = viewModelLazy.value

    /**
     * Attached to the account-switch custom view; tapping it closes the auth page, which returns
     * the user to this activity's manual login form.
     */
    private object DismissListener : ShanYanCustomInterface {
        override fun onClick(context: Context?, view: View?) {
            OneKeyLoginManager.getInstance().finishAuthActivity()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_1
    }

}
