/*
 * Manual phone login screen: the user enters a number, requests an SMS code, then submits the
 * number and code through LoginViewModel. Click handlers check the input and call the view model.
 * Observers set up in initView react to its four LiveData results. Errors hide loading and show a
 * toast, a sent code starts a 60-second countdown on the request button, and a login posts a
 * LoginEvent on RxBus and finishes. viewModel is assigned in initData and read in initView, so
 * initView must run after initData.
 */
package com.fentera.travelclient.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.App
import com.fentera.travelclient.LoginState
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.event.LoginEvent

import kotlinx.android.synthetic.main.activity_login_normal.*

import org.jetbrains.anko.startActivity

class LoginNormalActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login_normal

    /**
     * True while the countdown runs; the request button ignores taps while it is set.
     */
    private var counting = false
    private var countDownAnimator: ValueAnimator? = null
    private lateinit var viewModel: LoginViewModel

    override fun initData(savedInstanceState: Bundle?) {
        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        toolbar.setBackgroundColor(resources.getColor(R.color.colorBackground))
        setToolBar(toolbar, tvToolbarTitle)
        etPhone.isFocusable = true
        etPhone.isFocusableInTouchMode = true
        etPhone.requestFocus()
        bindClickListeners()
        initCountDownAnimator()
        initLoadingDialog()
        tvTitle.text = App.appName
    }

    override fun initView() {
        // On success, loading is hidden, LoginEvent is broadcast to RxBus subscribers, and the
        // screen finishes, which also opens MainActivity.
        viewModel.loggedIn.observe(this) {
            hideLoading()
            RxBus.getInstance().post(LoginEvent())
            finish()
        }

        viewModel.loginError.observe(this) {
            hideLoading()
            ToastUtils.show(this, it?.errorMessage)
        }

        // Only a successful send starts the countdown, so after a failed request the button can be
        // tapped again at once.
        viewModel.smsCode.observe(this) {
            hideLoading()
            ToastUtils.show(this, R.string.login_success_get_code)
            startCountDown()
        }

        viewModel.smsError.observe(this) {
            hideLoading()
            ToastUtils.show(this, it?.errorMessage)
        }
    }

    override fun finish() {
        super.finish()
        // Cancelling a running animator also fires onAnimationEnd, which clears counting and
        // resets the button.
        countDownAnimator?.cancel()
        startActivity<MainActivity>()
    }

    override fun onBackPressed() {
        // super.onBackPressed normally finishes through the overridden finish, so MainActivity
        // still opens; the cancelled flag in LoginState is set after that.
        super.onBackPressed()
        LoginState.setLoginCancelled(true)
    }

    private fun bindClickListeners() {
        btRequestConfirmCode.setOnClickListener {
            // Taps are ignored during the countdown; a valid number goes to the view model without
            // a loading dialog.
            if (counting) return@setOnClickListener
            if (validatePhone()) {
                viewModel.sendSms(etPhone.text.toString())
            }
        }

        btLogin.setOnClickListener {
            // The phone is checked first, then the code for emptiness; loading is shown only once
            // both pass.
            if (!validatePhone()) return@setOnClickListener
            if (etConfirmCode.text.toString().isEmpty()) {
                ToastUtils.show(this, getString(R.string.login_error_confirm_code))
                return@setOnClickListener
            }
            showLoading()
            viewModel.login(
                etPhone.text.toString(),
                etConfirmCode.text.toString()
            )
        }
    }

    private fun initCountDownAnimator() {
        // Counts 59 down to 0 over 60000 ms; a null interpolator makes it linear, so halfway, at
        // 30000 ms, the label shows 29 (59 minus 29.5, truncated).
        countDownAnimator = ValueAnimator.ofInt(59, 0).apply {
            duration = 60000
            interpolator = null
            addUpdateListener {
                btRequestConfirmCode.text = it.animatedValue.toString()
            }
            addListener(object : AnimatorListenerAdapter() {
                // Clears counting and restores the button's label, background and text colour, so
                // a new code can be requested.
                override fun onAnimationEnd(animation: Animator?) {
                    counting = false
                    btRequestConfirmCode.text = ""
                    btRequestConfirmCode.setBackgroundResource(R.drawable.shape_radius_5_yellow)
                    btRequestConfirmCode.setTextColor(resources.getColor(R.color.colorAppText))
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    /**
     * Empty and malformed input get different toasts; PhoneUtils decides what counts as a valid
     * number.
     */
    private fun validatePhone(): Boolean {
        if (etPhone.text.toString().isEmpty()) {
            ToastUtils.show(this, getString(R.string.login_error_phone_num_empty))
            return false
        }
        if (!PhoneUtils.isPhoneNumber(etPhone.text)) {
            ToastUtils.show(this, getString(R.string.login_error_phone_num))
            return false
        }
        return true
    }

    private fun startCountDown() {
        // counting is set before start so taps during the countdown are rejected; the new
        // background and white text stay until onAnimationEnd restores them.
        counting = true
        countDownAnimator?.start()
        btRequestConfirmCode.setBackgroundResource(R.drawable.shape_radius_5_gray)
        btRequestConfirmCode.setTextColor(resources.getColor(android.R.color.white))
    }
}
