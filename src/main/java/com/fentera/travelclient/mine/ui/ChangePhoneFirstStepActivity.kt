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
import com.fentera.travelclient.R.id as ViewIds
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.mine.viewmodel.ChangePhoneViewModel
import org.jetbrains.anko.startActivity

class ChangePhoneFirstStepActivity : BaseActivity() {

    private lateinit var changePhoneViewModel: ChangePhoneViewModel

    override fun getLayoutId(): Int {

        return R.layout.activity_change_phone_first_step
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        val textView: TextView = findViewById(ViewIds.tvToolbarTitle)
        setToolBar(toolbar, textView, "")
        initLoadingDialog()
        changePhoneViewModel = ViewModelProviders.of(this).get(ChangePhoneViewModel::class.java)
        findViewById<Button>(ViewIds.btNext).setOnClickListener {
            if (findViewById<EditText>(ViewIds.etCurrentPhoneNum).text.isEmpty() || findViewById<EditText>(
                    ViewIds.etCurrentPhoneNum
                ).text.length != 11
            ) {
                ToastUtils.show(this, "")
            } else {
                showLoading()
                changePhoneViewModel.sendCurrentPhoneSms(findViewById<EditText>(ViewIds.etCurrentPhoneNum).text.toString())
            }
        }


    }

    override fun initView() {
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
