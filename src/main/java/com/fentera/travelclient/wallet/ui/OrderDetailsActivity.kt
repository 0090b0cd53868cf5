/*
 * Displays one order's details. initData builds MyTripViewModel, shows the loading dialog and
 * requests details for the "orderId" extra. initView observes the details and error LiveData, and
 * each of them dismisses the dialog. Because viewModel is lateinit and only assigned in initData,
 * initData must run before initView, or the property access throws.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.OrderDetailsData
import com.fentera.travelclient.home.ui.adapter.CastDetailsListAdapter
import com.fentera.travelclient.mine.viewmodel.MyTripViewModel

import java.math.BigDecimal

class OrderDetailsActivity:BaseActivity(){
    private lateinit var viewModel:MyTripViewModel
    private lateinit var castDetailsAdapter:CastDetailsListAdapter
    override fun initData(savedInstanceState: Bundle?) {
        viewModel=ViewModelProvider(this)[MyTripViewModel::class.java]
        //工具栏加载及配置
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title: TextView = findViewById(R.id.tvToolbarTitle)
        setToolBar(toolbar, title, "订单详情")
        initLoadingDialog()

        //配置列表
        castDetailsAdapter = CastDetailsListAdapter()
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val rvCostDetails: RecyclerView = findViewById(R.id.rvCostDetails)
        rvCostDetails.layoutManager = manager
        // The layout manager must be set on the same RecyclerView before the adapter is bound, so
        // the list has a layout when setNewData later fills it.
        castDetailsAdapter.bindToRecyclerView(findViewById(R.id.rvCostDetails))

        showLoading()
        //获取订单详情
        viewModel.getOrderDetails(intent.getStringExtra("orderId"))
    }

    override fun initView() {
        viewModel.getOrderDetailsLiveData().observe(this, object : Observer<OrderDetailsData> {
            override fun onChanged(orderDetailsData: OrderDetailsData?) {
                //获取数据
                if (orderDetailsData == null) return
                //设置车辆信息
                findViewById<TextView>(R.id.tvBikeCode).text = "车辆编号：" + orderDetailsData.bikeCode
                //设置骑行信息
                val milage:Float = orderDetailsData.milage.toFloat()
                val time:String = formatDuration(orderDetailsData.time)
                // The distance is in metres below 1000 and in kilometres from 1000 up. Because
                // milage is a Float, 800 prints as "800.0米" and 1500 as "1.5公里".
                if (milage < 1000){
                    findViewById<TextView>(R.id.tvRideDetails).text = "共骑行：${milage}米   计费时长：$time"
                }else{
                    findViewById<TextView>(R.id.tvRideDetails).text = "共骑行：${milage / 1000}公里   计费时长：$time"
                }
                //设置总费用
                findViewById<TextView>(R.id.tvTotalCost).text = NumberUtils.formatDecimal(orderDetailsData.totalCost) + "元"
                //费用明细
                if(orderDetailsData.orderItemList.isNotEmpty()) {
                    setShow(findViewById(R.id.llOrderDetailsRoot),true)
                    castDetailsAdapter.setNewData(orderDetailsData.orderItemList)
                }
                //卡抵扣
                if (orderDetailsData.cardCost != null && orderDetailsData.cardCost > BigDecimal(0)) {
                    setShow(findViewById(R.id.tvCardCost),true)
                    findViewById<TextView>(R.id.tvCardCost).text = "-" + NumberUtils.formatDecimal(orderDetailsData.cardCost) + "元"
                }
                //优惠卷抵扣
                if (orderDetailsData.couponCost != null && orderDetailsData.couponCost > BigDecimal(0)) {
                    setShow(findViewById(R.id.tvCouponCost),true)
                    findViewById<TextView>(R.id.tvCouponCost).text = "-" + NumberUtils.formatDecimal(orderDetailsData.couponCost) + "元"
                }
                //支付费用
                findViewById<TextView>(R.id.tvPayCost).text = NumberUtils.formatDecimal(orderDetailsData.payCost).toString()
                hideLoading()
            }
        })
        // Any API error dismisses the loading dialog and toasts its message, which may be null.
        viewModel.errorLiveData.observe(this, Observer<ApiException> { apiException ->
            hideLoading()
            ToastUtils.show(this@OrderDetailsActivity, apiException?.errorMessage)
        })
    }

    /**
     * Splits a number of seconds into days, hours, minutes and seconds, leaving out leading zero
     * units. 45 gives "45秒", 3725 gives "1小时2分5秒", and 90061 gives "1天1小时1分1秒". Any value below
     * 60, including a negative one, takes the seconds-only branch.
     */
    private fun formatDuration(second:Int):String{
        if(second<60){
            return "${second}秒"
        }
        var temp = second
        val day = temp / 86400
        temp %= 86400
        val hour = temp / 3600
        temp %= 3600
        val minute = temp / 60
        val sec = temp % 60
        return when {
            day==0 -> when {
                hour==0 -> "${minute}分${sec}秒"
                else -> "${hour}小时${minute}分${sec}秒"
            }
            else -> "${day}天$hour" + "小时${minute}分${sec}秒"
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_order_details
}
