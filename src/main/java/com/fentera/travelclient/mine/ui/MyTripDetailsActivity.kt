/*
 * Shows the details of one finished trip. It reads a MyTripData from the launching intent, fills
 * in the bike code, distance, duration and cost, and wires buttons to the order details, fault
 * reporting, service center and complaint screens. It then asks MyTripViewModel for the trip's
 * path. Results come back through observers registered in initView, which hand the path to
 * MapViewModel to draw on the AMap built in initMap. A loading dialog opened before the request is
 * hidden by the empty-result, error or finished-drawing observers, and the MapView is forwarded
 * the activity's create, resume, pause and destroy calls.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.complaint.ComplaintSummitActivity
import com.fentera.travelclient.home.ui.customer_service.FaultReportingActivity
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.map.MapHelper
import com.fentera.travelclient.map.MapViewModel
import com.fentera.travelclient.mine.viewmodel.MyTripViewModel
import com.fentera.travelclient.wallet.ui.OrderDetailsActivity
import org.jetbrains.anko.intentFor

class MyTripDetailsActivity : BaseActivity() {
    //行程和地图的ViewModel
    private val tripViewModel by lazy { ViewModelProvider(this).get(MyTripViewModel::class.java) }
    /**
     * Both view models are obtained with this activity as owner, so the path request and the
     * drawing state live as long as this screen.
     */
    private val mapViewModel by lazy { ViewModelProvider(this).get(MapViewModel::class.java) }

    //地图对象
    private lateinit var aMap: AMap



    override fun getLayoutId(): Int = R.layout.activity_trip_detail

    override fun initData(savedInstanceState: Bundle?) {
        // The map is set up first so that aMap is assigned and the MapView has received onCreate
        // before any path can be drawn onto it.
        initMap(savedInstanceState)
        // The launching intent must carry a MyTripData under the key "MyTripData"; if that extra
        // is absent the cast throws and the screen cannot open.
        val  data = intent.getSerializableExtra("MyTripData") as MyTripData
        //初始化toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.my_trip))

        //初始化loadingDialog
        initLoadingDialog()
        // The dialog stays up until an observer in initView hides it: an empty path list, a trip
        // or map error, or the map's signal that drawing finished.
        showLoading()
        //初始化车牌号码
        val tvBikeCode = findViewById<TextView>(R.id.tvBikeCode)
        tvBikeCode.text = (data.bikeCode).toString()

        val mileage = data.mileage
        val kilometer =  1000.0
        // Mileage below 1000 is shown as it is, and from 1000 up it is divided by 1000 and
        // labelled in kilometres, so 2500 becomes 2.5. Both branches need a non-null startTime and
        // show returnTime minus startTime through DurationFormatter.
        if(mileage < kilometer){//小于一公里
            val tvRideDetails = findViewById<TextView>(R.id.tvRideDetails)
            tvRideDetails.text  = "" + data.mileage + "" + DateUtils.DurationFormatter.format(data.returnTime - data.startTime!!)
        }else{
            val tvRideDetails = findViewById<TextView>(R.id.tvRideDetails)
            tvRideDetails.text  = "" + (mileage / kilometer) + "公里   " +"计费时长"+ DateUtils.DurationFormatter.format(data.returnTime - data.startTime!!)
        }
        //初始化总花费
        val tvTotalCost =  findViewById<TextView>(R.id.tvTotalCost)
        tvTotalCost.text = NumberUtils.formatDecimal(data.totalCost) + ""

        //查看明细的点击事件
        val tvDetails = findViewById<TextView>(R.id.tvDetails)
        tvDetails.setOnClickListener {
            // The trip's uuid is passed as the order id for the order details screen.
            startActivity(intentFor<OrderDetailsActivity>("orderId" to data.uuid))
        }
        //故障上报按钮点击事件
        val tvFailReport = findViewById<TextView>(R.id.tvFailReport)
        // Fault reporting and the service center open only for a logged-in user, and anyone else
        // is sent to the login screen instead.
        tvFailReport.setOnClickListener {
            if (UserSession.isLogin) {
                startActivity(intentFor<FaultReportingActivity>())
            } else {
                startActivity(intentFor<LoginActivity1>())
            }
        }
        //客服中心按钮的点击事件
        val tvServiceCenter = findViewById<TextView>(R.id.tvServiceCenter)
        tvServiceCenter.setOnClickListener {
            if (UserSession.isLogin) {
                startActivity(intentFor<ServiceCenterActivity>())
            } else {
                startActivity(intentFor<LoginActivity1>())
            }
        }
        //投诉处理按钮的点击事件
        val tvComplaint = findViewById<TextView>(R.id.tvComplaint)
        tvComplaint.setOnClickListener {
            // The complaint screen receives the whole trip object under the same key that this
            // screen reads it from.
            startActivity(intentFor<ComplaintSummitActivity>("MyTripData" to data))
        }

        //根据行程uuid加载轨迹
        tripViewModel.loadTripPath(data.uuid)
    }

    //初始化地图
    private fun initMap(savedInstanceState: Bundle?) {
        val mapView = findViewById<MapView>(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        // The AMap returned here is what drawTripPath draws on later.
        this.aMap = MapHelper.setupMap(this, mapView)
    }

    override fun initView() {
        //从返回轨迹列表页面获取的数据开始绘制轨迹
        tripViewModel.pathLiveData.observe(this, Observer<List<TripPathData?>?> { list: List<TripPathData?>? ->
            if (list.isNullOrEmpty()) {
                hideLoading()
                ToastUtils.show(this,"")
            } else {
                // A non-empty list goes to MapViewModel together with the map, and loading stays
                // shown until its stopLoadingLiveData or errorLiveData fires.
                mapViewModel.drawTripPath(this, aMap, list)
            }
        })
        //轨迹查询接口异常,中断加载圈
        tripViewModel.errorLiveData.observe(this, Observer { errorData: ApiException? ->
            hideLoading()
            ToastUtils.show(this, errorData?.errorMessage)
        })
        //地图加载完轨迹后隐藏加载圈
        mapViewModel.stopLoadingLiveData.observe(this, Observer {
            hideLoading()
        })
        //假如网络或轨迹绘制有问题隐藏加载圈
        mapViewModel.errorLiveData.observe(this, Observer { errorData: String? ->
            hideLoading()
            ToastUtils.show(this, errorData)
        })
    }

    //下面这一坨代码地图加载需要
    override fun onResume() {
        super.onResume()
        // The MapView needs each of these lifecycle calls forwarded to it; each override looks the
        // view up again by id rather than keeping a reference.
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }
}
