/*
 * Second step of changing the phone number. The user requests a code for the new number through
 * LoginViewModel.sendSms, then submits the code and number to ChangePhoneViewModel.changePhone. A
 * 60-second ValueAnimator shows the countdown on the request button and blocks repeat requests.
 * isCountingDown is shared between the click handler, which sets it, and the animator's end
 * callback, which clears it. A successful change sets RefreshFlag and opens HomeActivity.
 */
package com.fentera.travelclient.mine.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.mine.ui.state.RefreshFlag
import com.fentera.travelclient.mine.viewmodel.ChangePhoneViewModel
import org.jetbrains.anko.startActivity

class ChangePhoneSecondStepActivity : BaseActivity() {

    /**
     * Used only for sending and observing the verification code for the new number.
     */
    private lateinit var loginViewModel: com.fentera.travelclient.login.LoginViewModel
    /**
     * Used only for the final change request and its result.
     */
    private lateinit var changePhoneViewModel: ChangePhoneViewModel
    /**
     * While true, taps on the request button are ignored.
     */
    private var isCountingDown = false
    private var countDownAnimator: ValueAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone_second_step
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val textView: TextView = findViewById(R.id.tvToolbarTitle)
        setToolBar(toolbar, textView, "")
        initLoadingDialog()
        // The animator must exist before the button can be tapped. Otherwise the start call does
        // nothing and isCountingDown is never cleared.
        setupCountDownAnimator()
        changePhoneViewModel = ViewModelProviders.of(this).get(ChangePhoneViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(com.fentera.travelclient.login.LoginViewModel::class.java)

        //发送验证码
        findViewById<Button>(R.id.btRequestConfirmCode).setOnClickListener {
            if(isCountingDown){
                return@setOnClickListener
            }
            //验证手机号
            if (validatePhoneNum()) {
                // The countdown starts right away, without waiting for the smsCode or smsError
                // reply.
                loginViewModel.sendSms(findViewById<EditText>(R.id.etPhoneNum).text.toString())
                isCountingDown = true
                countDownAnimator?.start()
                // The grey background stays until onAnimationEnd restores the yellow one.
                findViewById<Button>(R.id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_gray)
                findViewById<Button>(R.id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
            }
        }

        //修改手机号
        findViewById<Button>(R.id.btSure).setOnClickListener {
            // Both the number and a non-empty code are required. The code's length or format is
            // not checked here.
            if (validatePhoneNum()) {
                if (findViewById<EditText>(R.id.etConfirmCode).text.isNullOrEmpty()) {
                    ToastUtils.show(this, "")
                } else {
                    showLoading()
                    // Argument order is the confirmation code first, then the new phone number.
                    changePhoneViewModel.changePhone(
                        findViewById<EditText>(R.id.etConfirmCode).text.toString(),
                        findViewById<EditText>(R.id.etPhoneNum).text.toString()
                    )
                }
            }
        }
    }

    override fun initView() {
        loginViewModel.run {
            smsCode.observe(this@ChangePhoneSecondStepActivity, Observer {
                hideLoading()
                ToastUtils.show(this@ChangePhoneSecondStepActivity, R.string.login_success_get_code)

            })
            smsError.observe(this@ChangePhoneSecondStepActivity, Observer {
                hideLoading()
                ToastUtils.showLong(this@ChangePhoneSecondStepActivity, it?.errorMessage)
            })
        }
        changePhoneViewModel.run {
            // RefreshFlag is raised before HomeActivity is started. This activity itself is not
            // finished here.
            changeResult.observe(this@ChangePhoneSecondStepActivity, Observer {
                hideLoading()
                RefreshFlag.setNeedRefresh(true)
                ToastUtils.showLong(this@ChangePhoneSecondStepActivity, "改绑手机号成功")
                startActivity<HomeActivity>()


            })
            changeError.observe(this@ChangePhoneSecondStepActivity, Observer {
                hideLoading()
                ToastUtils.show(this@ChangePhoneSecondStepActivity, it?.errorMessage)
            })

        }
    }

    private fun setupCountDownAnimator() {
        // Counts from 59 down to 0 over 60 seconds. A null interpolator gives linear timing, so
        // the label drops about once per second. For example, at 30 s the fraction is 0.5, and
        // IntEvaluator truncates 29.5 to 29.
        countDownAnimator = ValueAnimator.ofInt(59, 0).setDuration(60 * 1000L)
        countDownAnimator?.let {
            it.interpolator = null
            it.addUpdateListener {
                findViewById<Button>(R.id.btRequestConfirmCode).text =
                    "${it.animatedValue}"
            }
            it.addListener(object : AnimatorListenerAdapter() {
                // Also runs when the animator is cancelled, so finish() resets the button state as
                // well.
                override fun onAnimationEnd(animation: Animator) {
                    isCountingDown = false
                    findViewById<Button>(R.id.btRequestConfirmCode).text = ""
                    findViewById<Button>(R.id.btRequestConfirmCode).setBackgroundResource(R.drawable.bg_yellow_radius_4)
                    findViewById<Button>(R.id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    /**
     * Cancelling stops update callbacks from writing to this activity's button after it closes.
     */
    override fun finish() {
        super.finish()
        countDownAnimator?.cancel()
    }

    /**
     * Returns true only for a non-empty number that PhoneUtils.isPhoneNumber accepts. Each failure
     * shows its own toast and returns false.
     */
    private fun validatePhoneNum(): Boolean {
        if (findViewById<EditText>(R.id.etPhoneNum).text.toString().isEmpty()) {
            ToastUtils.show(this, getString(R.string.login_error_phone_num_empty))
        } else if (!PhoneUtils.isPhoneNumber(findViewById<EditText>(R.id.etPhoneNum).text)) {
            ToastUtils.show(this, getString(R.string.login_error_phone_num))
        } else {
            return true
        }
        return false
    }


}
