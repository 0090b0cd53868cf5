/*
 * Finishes a one-key login. The token from the intent is passed to LoginViewModel.fastLogin, and
 * the screen reacts to the result. On success it posts a LoginEvent, sets the home reload flag and
 * opens HomeActivity. On failure it shows a toast and closes both itself and the SDK's
 * authorization screen.
 */
package com.fentera.travelclient.login

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.event.LoginEvent
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.SessionFlags

class OneKeyLoginDialog : BaseActivity() {

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_one_key_login_dialog
    }

    override fun initData(bundle: Bundle?) {

        val token = intent.getStringExtra("token")
        // A missing token is sent as an empty string rather than skipping the call.
        viewModel.fastLogin(token ?: "")
    }

    override fun initView() {
        viewModel.loggedIn.observe(this, Observer {
            // LoginEvent is posted before this screen closes and home opens.
            RxBus.getInstance().post(LoginEvent())
            finish()
            // The flag is set before HomeActivity is started so the home screen sees it on launch.
            SessionFlags.reloadHome = true
            startActivity(Intent(this, HomeActivity::class.java))
        })

        viewModel.loginError.observe(this, Observer {
            ToastUtils.show(this, "登录失败")
            finish()
            // Also closes the one-key login SDK's own authorization page, so a failed attempt
            // leaves neither screen open.
            OneKeyLoginManager.getInstance().finishAuthActivity()
        })
    }
}
