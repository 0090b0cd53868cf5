/*
 * Second login step: it shows the number a code was sent to, runs a 60-second resend countdown,
 * and logs in through LoginViewModel once the code view reports a full code. LiveData from the
 * view model drives the rest of the screen. A resent code restarts the same countdown animator,
 * and errors show a toast-free dialog or alert. Success sets the home reload flag, opens
 * HomeActivity and closes this screen.
 */
package com.fentera.travelclient.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.code_input_view.VerifyCodeView

class LoginActivity2 : BaseActivity() {

    /**
     * Scoped to this activity through ViewModelProvider, so the observers in initView and the
     * calls in initData share one instance, created on first access.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    private var verifyCodeView: VerifyCodeView? = null
    /**
     * Built once by startCountDown and reused; every start() replays the full 59-to-0 run, and
     * onDestroy cancels it.
     */
    private var countDownAnimator: ValueAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login_2
    }

    override fun initData(savedInstanceState: Bundle?) {

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolBar, tvTitle)

        initLoadingDialog()
        // The caller passes the phone number in. It is shown in the subtitle, used to resend the
        // SMS and passed to login.
        val mobile = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tvSubtitled).text = "验证码已发送至：$mobile"
        // This only builds the animator; it is started at the end of this method, after the code
        // listener is attached.
        startCountDown()
        findViewById<TextView>(R.id.tvReSend).setOnClickListener {
            viewModel.sendSms(mobile!!)
        }

        verifyCodeView = findViewById(R.id.viewVerifyCode)
        verifyCodeView?.setInputCompleteListener(object : VerifyCodeView.VerifyCodeListener {
            override fun onCodeComplete(inputCode: String) {
                // The loading indicator is hidden again by whichever of the loggedIn or loginError
                // observers fires.
                showLoading()
                viewModel.login(mobile, inputCode)
            }

            override fun onCodeIncomplete() {

            }
        })
        countDownAnimator?.start()
    }

    override fun initView() {
        viewModel.smsCode.observe(this, Observer {
            // Restarting the animator after a successful resend resets the countdown to 59 and
            // hides the resend button again.
            countDownAnimator?.start()
            hideLoading()
            ToastUtils.show(this, "验证码已发送")
        })
        viewModel.smsError.observe(this, Observer {
            hideLoading()
            showAlertDialog(null, it.errorMessage, it.code)
        })
        viewModel.loggedIn.observe(this, Observer {
            hideLoading()
            SessionFlags.reloadHome = true
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        })
        viewModel.loginError.observe(this, Observer { error ->
            hideLoading()
            val dialog = CommonAlertDialog(this@LoginActivity2)
            dialog.setMessageText(error.errorMessage)
            dialog.setSingleListener {
                // Code -1 clears the entered digits so a new code can be typed; for other errors
                // the digits stay.
                if (error.code == -1) {
                    verifyCodeView?.clearCode()
                }
                it.cancel()
            }
            dialog.show()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further update callbacks so they no longer touch this activity's views once it is
        // destroyed.
        countDownAnimator?.cancel()
    }

    private fun startCountDown() {
        // With the interpolator set to null the value falls linearly. After 15 s the fraction is
        // 0.25, so the value is 59 - 0.25 × 59 = 44.25, truncated to 44.
        val valueAnimator = ValueAnimator.ofInt(59, 0).setDuration(60 * 1000)
        countDownAnimator = valueAnimator
        valueAnimator.interpolator = null
        valueAnimator.addUpdateListener { animation ->
            findViewById<TextView>(R.id.tvCountDown).setShow(true)
            findViewById<TextView>(R.id.tvReSend).setShow(false)
            findViewById<TextView>(R.id.tvCountDown).text = "${animation.animatedValue}秒 后重新发送"
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Runs when the countdown reaches 0, so a new code can only be requested from then
                // on.
                findViewById<TextView>(R.id.tvCountDown).setShow(false)
                findViewById<TextView>(R.id.tvReSend).setShow(true)
                super.onAnimationEnd(animation)
            }
        })
    }
}
