/*
 * Shows the cost breakdown of one bike rental order, lets the user pick a discount and hands the
 * final amount to payment. initData reads the order id and asks BikeOrderViewModel to load the
 * order, and the orderLiveData observer fills the views and sets finalCost to the total cost minus
 * any chosen discount. The discount picker's result in onActivityResult updates the discount
 * fields and recomputes finalCost. Settlement first loads the user, and that observer then opens
 * PayActivity with the balances, finalCost and discount. onResume reloads the order whenever the
 * shared CostDetailsReload flag is set.
 */
package com.fentera.travelclient.home.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.constant.RequestCodes
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.home.ui.adapter.CastDetailsListAdapter
import com.fentera.travelclient.home.viewmodel.BikeOrderViewModel
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.wallet.ui.RechargeActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_bike_order.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class BikeCostDetailsActivity : BaseActivity() {

    //优惠金额
    private var discountAmount: Double? = null
    //原始金额
    private var originalCost: Double? = null
    //最终金额
    private var finalCost: Double? = null
    //订单id
    private var orderId:String?=null

    /**
     * Discount type returned by the discount picker, sent back to the picker and forwarded to
     * PayActivity.
     */
    private var discountType:String?=null

    /**
     * Discount id returned by the discount picker, sent back to the picker and forwarded to
     * PayActivity.
     */
    private var discountId:String?=null

    override fun initData(bundle: Bundle?) {
        orderId = intent.getStringExtra("orderId")
        initLoadingDialog()
        initViews()
        showLoading()
        bikeOrderViewModel.loadOrder(orderId!!)

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so each request causes only one reload.
        if (CostDetailsReload.requested) {
            CostDetailsReload.requested = false
            showLoading()
            bikeOrderViewModel.loadOrder(orderId!!)
        }
    }
    /**
     * Both ViewModels are created lazily and scoped to this activity, so the observers and the
     * loading calls share the same instances.
     */
    private val bikeOrderViewModel by lazy {
        ViewModelProvider(this).get(BikeOrderViewModel::class.java)
    }

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserStepViewModel::class.java)
    }

    private fun initViews() {

        setToolBar(toolbar,  tvToolbarTitle,  "")
        toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))

        adapter= CastDetailsListAdapter()
        rvCostDetails.layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        adapter?.bindToRecyclerView(rvCostDetails)
        //优惠方式
        tvSaleWay.setOnClickListener {
            // Sends the current selection to the picker, with a missing amount sent as 0.0; the
            // picker's answer arrives in onActivityResult under selectPreferentialWayCode.
            startActivityForResult<SelectPreferentialWayActivity>(RequestCodes.selectPreferentialWayCode, "orderId" to orderId, "discountAmount" to (discountAmount ?: 0.0), "discountType" to discountType, "discountId" to discountId)
        }
        //确认结算
        btSettlement.setOnClickListener {
            showLoading()
            // Payment does not start here: the userLiveData observer launches PayActivity once the
            // user, and so the balances, have loaded.
            userViewModel.loadUser()
        }
        //余额充值
        tvRechargeCost.setOnClickListener {
            startActivity<RechargeActivity>()
            MobclickAgent.onEvent(this,"pay_bike_order_click_balance_recharge")
        }
    }

    override fun initView() {
        bikeOrderViewModel.orderLiveData.observe(this, Observer {
            tvBikeCode.text="" + it.bikeDTO?.bikeDO?.bikeCode
            // A mileage under 1000 is shown as a float, for example 850 shows "850.0". A larger
            // one is divided by 1000 and cut to a whole number, so 2750 shows "2".
            if (it.orderDetailsDTO.orderRecordDO.mileage.toFloat() < 1000) {
                tvRideDistance.text = it.orderDetailsDTO.orderRecordDO.mileage.toFloat().toString()
            } else {
               tvRideDistance.text =
                    (it.orderDetailsDTO.orderRecordDO.mileage.toFloat() / 1000).toInt()
                        .toString()
            }
            // The ride time is the return time minus the start time, formatted by
            // DurationFormatter.
            tvRideTime.text = DateUtils.DurationFormatter.format(it.orderDetailsDTO.orderRecordDO.returnTime - it.orderDetailsDTO.orderRecordDO.startTime)
            adapter?.setNewData(it.orderDetailsDTO.orderItemDTOS)
            hideLoading()
            originalCost = it.orderDetailsDTO.rentalOrderDO.totalCost.toDouble()
            // A discount chosen earlier is kept when the order reloads, so a total of 5.0 with a
            // 2.0 discount shows 3.0 again after an onResume reload.
            finalCost = if (originalCost!=null&&discountAmount!=null) {
                NumberUtils.subtract(originalCost!!,discountAmount!!)
            } else {
                originalCost
            }
            tvFinalCost.text=""+finalCost
            tvSaleWay.setShow(true)
            rlRoot.setShow(true)
        })

        // On a load error the discount option is hidden, and the dialog's button flags the home
        // screen for reloading and closes this screen.
        bikeOrderViewModel.errorLiveData.observe(this, Observer {
            tvSaleWay.setShow(false)
            val dialog = CommonAlertDialog(this@BikeCostDetailsActivity).apply {
                setMessageText(it.errorMessage)
                setSingleListener {
                    SessionFlags.reloadHome = true
                    finish()
                }
            }
            dialog.show()
            hideLoading()
        })


        userViewModel.userLiveData.observe(this, Observer {
            hideLoading()
            // Either balance is null when the user or its campusUserDO is missing, and that null
            // is passed to PayActivity as it stands.
            var totalBalance = it?.campusUserDO?.balance?.toDouble()
            var virtualBalance = it?.campusUserDO?.virtualBalance?.toDouble()
            PayActivity.Launcher.start(
                this,
                orderId,
                totalBalance,
                virtualBalance,
                finalCost,
                discountType,
                discountId
            )
        })

        userViewModel.userErrorLiveData.observe(this, Observer {
            showAlertDialog(null, it?.errorMessage, it?.code)
            hideLoading()
        })
    }

    //费用详情适配器
    private var adapter: CastDetailsListAdapter? = null
    override fun getLayoutId(): Int = R.layout.activity_bike_order

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK changes anything, so backing out of the picker keeps the previous
        // discount and total.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestCodes.selectPreferentialWayCode -> {
                    var discountName = data?.getStringExtra("discountName")
                    //优惠方式
                    tvSaleWay.text=data?.getStringExtra("discountName")
                    // getDoubleExtra gives 0.0 when the extra is absent, so discountAmount is null
                    // only when no result Intent came back.
                    discountAmount=data?.getDoubleExtra("discountAmount",0.0)
                    discountType=data?.getStringExtra("discountType")
                    discountId=data?.getStringExtra("discountId")
                    var isClickNoDiscount = data?.getBooleanExtra("isClickNoDiscount", false)
                    when {
                        discountName.isNullOrEmpty() -> {
                            // With no discount name, the text is cleared and drawn in the normal
                            // text colour; a named discount is drawn in yellow.
                            tvSaleWay.text = if (isClickNoDiscount == true) "" else ""
                            tvSaleWay.setTextColor(resources.getColor(R.color.mainText))
                        }
                        else -> {
                            tvSaleWay.text = discountName
                            tvSaleWay.setTextColor(resources.getColor(R.color.yellow))
                        }
                    }
                    //无优惠金额
                    if (discountAmount==0.0||discountAmount==null){
                        finalCost=originalCost
                        tvFinalCost.text=""+finalCost
                        tvSale.text="0"
                    }else{
                        tvSale.text=discountAmount.toString()
                        //有优惠方式有优惠金额
                        finalCost= NumberUtils.subtract(originalCost!!,discountAmount!!)
                        tvFinalCost.text=""+finalCost
                    }
                }
            }
        }
    }
}
