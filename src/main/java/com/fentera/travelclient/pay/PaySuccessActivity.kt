/*
 * Shows the receipt of a paid bike order. It reads the order id from the launching intent and asks
 * PayViewModel to load the payment details. It then fills four text views, or shows an error
 * dialog, from the two LiveData it observes. The confirm button, the error dialog and the back key
 * each start HomeActivity.
 */
package com.fentera.travelclient.pay

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.widget.CommonAlertDialog

class PaySuccessActivity : BaseActivity() {

    private val viewModel: PayViewModel by lazy { ViewModelProvider(this)[PayViewModel::class.java] }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }


    override fun initData(savedInstanceState: Bundle?) {

        setToolBar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.tvToolbarTitle), "订单详情")
        initLoadingDialog()

        findViewById<Button>(R.id.btSure).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
        }

        showLoading()
        // The !! throws if the intent lacks a "bikeOrderId" extra. The loading dialog shown above
        // is hidden only by the two observers in initView.
        viewModel.loadPaySuccess(intent.getStringExtra("bikeOrderId")!!)
    }

    override fun initView() {
        // A null result still fills the views, and the three labelled fields then show the text
        // "null" after their labels.
        viewModel.paySuccessLive.observe(this, { paySuccessData ->
            findViewById<TextView>(R.id.tvMoney).text =
                NumberUtils.formatDecimal(paySuccessData?.totalCost)
            findViewById<TextView>(R.id.tvBikeCode).text =
                "车辆编号：" + paySuccessData?.bikeCode
            findViewById<TextView>(R.id.tvOrderTime).text =
                "下单时间：" + paySuccessData?.createTime
            findViewById<TextView>(R.id.tvPayWay).text =
                "支付方式：" + paySuccessData?.payMethod
            hideLoading()
        })

        viewModel.paySuccessErrorLive.observe(this, { error ->
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(error.errorMessage)
            dialog.setSingleListener {
                startActivity(Intent(this, HomeActivity::class.java))
            }
            dialog.show()
            hideLoading()
        })
    }


    override fun onBackPressed() {
        // Leaving by back still starts HomeActivity after the default back handling.
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
    }
}
