/*
 * Runs the account-removal screen: a phone number is checked locally, a verification code is
 * requested through LoginViewModel, and a successful request starts a 60-second countdown on the
 * request button. The countdown uses one ValueAnimator and the isCounting flag, which together
 * keep the request button blocked until the countdown ends. Confirming needs a valid phone number
 * and a non-empty code. It then clears the local session and opens HomeActivity.
 */
package com.fentera.travelclient.mine.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.RefreshFlag
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.login.LoginViewModel
import org.jetbrains.anko.startActivity

/**
 * 注销账号界面
 */
class RemoveAccountsActivity : BaseActivity() {

    /**
     * Used only for sendSms here; its smsCode and smsError LiveData drive the countdown and the
     * error toasts observed in initView.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * True from startCountdown until onAnimationEnd; while it is true, taps on the request-code
     * button are ignored.
     */
    private var isCounting: Boolean = false
    private var countdownAnimator: ValueAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_remove_accounts
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), "注销账号")

        // The phone field is made focusable in touch mode before requestFocus, so the cursor lands
        // there when the screen opens.
        findViewById<EditText>(R.id.etPhoneNum).isFocusable = true
        findViewById<EditText>(R.id.etPhoneNum).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.etPhoneNum).requestFocus()

        bindClickListeners()
        setupCountdownAnimator()
        initLoadingDialog()
    }

    override fun initView() {
        // Every smsCode emission is treated as success: the value itself is never read, only the
        // loading dialog, toast and countdown follow.
        viewModel.smsCode.observe(this, Observer {
            hideLoading()
            ToastUtils.show(this@RemoveAccountsActivity, R.string.login_success_get_code)
            startCountdown()
        })

        // Here smsError is only used to report errors. Any emission shows its errorMessage.
        viewModel.smsError.observe(this, Observer {
            hideLoading()
            ToastUtils.show(this@RemoveAccountsActivity, it?.errorMessage)
        })
    }

    override fun finish() {
        super.finish()
        // Cancelling stops the update listener from writing into the button after the screen is
        // finishing. A running animator that is cancelled also reaches onAnimationEnd, which
        // resets isCounting and the button label.
        countdownAnimator?.cancel()
    }

    /**
     * 界面操作事件监听
     */
    private fun bindClickListeners() {
        // 请求验证码按钮监听
        findViewById<Button>(R.id.btRequestConfirmCode).setOnClickListener {
            // Prevents a second code request while the countdown from the first one is still
            // running.
            if (isCounting) {
                return@setOnClickListener
            }
            if (validatePhone()) {
                viewModel.sendSms(findViewById<EditText>(R.id.etPhoneNum).text.toString())
            }
        }
        findViewById<Button>(R.id.btSure).setOnClickListener {
            if (!validatePhone()) {
                return@setOnClickListener
            }
            // The code only has to be non-empty. Once it is, the same steps as SettingActivity's
            // removal dialog run: clear the session, flag a refresh, open HomeActivity.
            if (findViewById<EditText>(R.id.etConfirmCode).text.toString().isEmpty()) {
                ToastUtils.show(this@RemoveAccountsActivity, getString(R.string.login_error_confirm_code))
                return@setOnClickListener
            }
            UserSession.clearSession()
            RefreshFlag.needRefresh = true
            startActivity<HomeActivity>()
        }
    }

    /**
     * 构建验证码倒计时动画
     */
    private fun setupCountdownAnimator() {
        // Counts 59 down to 0 over 60000 ms, and a null interpolator makes it linear. The int
        // value is truncated, so at 30 s the fraction is 0.5, 59 - 29.5 = 29.5 becomes 29, and the
        // button shows "29秒".
        countdownAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000)
        countdownAnimator?.interpolator = null

        countdownAnimator?.addUpdateListener {
            findViewById<Button>(R.id.btRequestConfirmCode).text = "${it.animatedValue}秒"
        }

        // Runs when the countdown finishes or is cancelled: it unblocks requests and restores the
        // label, yellow background and white text.
        countdownAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isCounting = false
                findViewById<Button>(R.id.btRequestConfirmCode).text = "获取验证码"
                findViewById<Button>(R.id.btRequestConfirmCode).setBackgroundResource(R.drawable.bg_yellow_radius_4)
                findViewById<Button>(R.id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
                super.onAnimationEnd(animation)
            }
        })
    }

    /**
     * 验证手机号码
     * @return true=验证通过 false=验证失败
     */
    private fun validatePhone(): Boolean {
        // Emptiness is checked first, so blank input gets its own message instead of the format
        // error from PhoneUtils.
        if (findViewById<EditText>(R.id.etPhoneNum).text.toString().isEmpty()) {
            ToastUtils.show(this@RemoveAccountsActivity, getString(R.string.login_error_phone_num_empty))
            return false
        }

        if (!PhoneUtils.isPhoneNumber(findViewById<EditText>(R.id.etPhoneNum).text)) {
            ToastUtils.show(this@RemoveAccountsActivity, getString(R.string.login_error_phone_num))
            return false
        }

        return true
    }

    /**
     * 验证码倒计时
     */
    private fun startCountdown() {
        // The flag is set together with the gray background; both are undone only by the
        // animator's end listener.
        isCounting = true
        countdownAnimator?.start()
        findViewById<Button>(R.id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_gray)
        findViewById<Button>(R.id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
    }
}
