/*
 * First step of changing the bound phone number. The user enters the current number, the screen
 * checks its length, and then asks ChangePhoneViewModel.sendCurrentPhoneSms to act on it. initView
 * observes the view model that initData assigns, so initData must run first or the lateinit access
 * throws. A verify result moves on to the second step, and a verify error is shown as a toast.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.mine.viewmodel.ChangePhoneViewModel
import org.jetbrains.anko.startActivity

class ChangePhoneFirstStepActivity : BaseActivity() {

    private lateinit var changePhoneViewModel: ChangePhoneViewModel

    override fun getLayoutId(): Int {

        return R.layout.activity_change_phone_first_step
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val textView: TextView = findViewById(R.id.tvToolbarTitle)
        setToolBar(toolbar, textView, "")
        initLoadingDialog()
        changePhoneViewModel = ViewModelProviders.of(this).get(ChangePhoneViewModel::class.java)
        findViewById<Button>(R.id.btNext).setOnClickListener {
            // Only the length is checked here, not the characters. For example, a 10-character
            // entry such as 1380013800 is rejected with a toast, while any 11-character entry goes
            // on.
            if (findViewById<EditText>(R.id.etCurrentPhoneNum).text.isEmpty() || findViewById<EditText>(
                    R.id.etCurrentPhoneNum
                ).text.length != 11
            ) {
                ToastUtils.show(this, "")
            } else {
                // The loading dialog stays up until one of the two observers in initView hides it.
                showLoading()
                changePhoneViewModel.sendCurrentPhoneSms(findViewById<EditText>(R.id.etCurrentPhoneNum).text.toString())
            }
        }


    }

    override fun initView() {
        // Any emitted result opens the second step, whatever its value. This activity is not
        // finished, so pressing back returns here.
        changePhoneViewModel.verifyResult.observe(this, Observer {
            hideLoading()
            startActivity<ChangePhoneSecondStepActivity>()
        })
        changePhoneViewModel.verifyError.observe(this, Observer {
            hideLoading()
            ToastUtils.show(this, it?.errorMessage)
        })
    }
}
