/*
 * Runs the main map screen of a bike-rental client. It follows the user's location fix, loads home
 * data and bike types through view models, and shows bike or return-point markers around the map
 * centre. The LiveData observers in initListener are the hub: the current order status (none, 1, 2
 * or 3) decides which bottom panels, timers and tab states are visible, and error codes choose
 * between retry, settle and alert dialogs. Flags such as isStart, isInit, isRefresh, mapNavi and
 * isMoveMap carry intent between the location listener, the camera listener and the observers, so
 * most reloads run only after one of them is set. Returning a bike goes through checkBikePosition,
 * the check-position observers and then a control screen, while nearest return points are cycled
 * through walking-route searches.
 */
package com.fentera.travelclient.home.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.fentera.baselibrary.ble.BleListener
import com.fentera.baselibrary.ble.BleManager
import com.fentera.baselibrary.dpToPx
import com.fentera.baselibrary.isShow
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.DateUtils.DurationFormatter
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.intentAppSystemSetting
import com.fentera.travelclient.isGpsEnabled
import com.fentera.travelclient.openGps
import com.fentera.travelclient.common.anim.LoadingAnimator
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.enums.BikeAction
import com.fentera.travelclient.common.enums.FenceType
import com.fentera.travelclient.common.enums.UserErrorCode
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.common.viewmodel.OrderViewModel
import com.fentera.travelclient.common.viewmodel.ReserveViewModel
import com.fentera.travelclient.binding.HomeBinding
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.home.map.BikeOrderInfo
import com.fentera.travelclient.home.ui.adapter.MarkerInfoWindowAdapter
import com.fentera.travelclient.home.ui.adapter.NoticeBannerAdapter
import com.fentera.travelclient.home.ui.complaint.ComplaintSummitActivity
import com.fentera.travelclient.home.ui.customer_service.FaultReportingActivity
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.home.ui.customer_service.UseExplainActivity
import com.fentera.travelclient.home.viewmodel.BikeViewModel
import com.fentera.travelclient.home.viewmodel.HomeViewModel
import com.fentera.travelclient.home.viewmodel.MessageViewModel
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.map.CoordinateHelper
import com.fentera.travelclient.map.MapHelper
import com.fentera.travelclient.map.MapNaviActivity
import com.fentera.travelclient.map.SimpleMapHelper
import com.fentera.travelclient.map.overlay.WalkRouteOverlay
import com.fentera.travelclient.mine.ui.MyMessageActivity
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.mine.ui.PersonalInfoActivity
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.mine.ui.VIPDetailsActivity
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.mine.viewmodel.VipDetailsViewModel
import com.fentera.travelclient.scan.ScanToGetBikeDetailsActivity
import com.fentera.travelclient.update.AppUpgrader
import com.fentera.travelclient.wallet.ui.RideCardListActivity
import com.fentera.travelclient.wallet.ui.WalletActivity
import com.fentera.travelclient.wallet.viewmodel.RideCardViewModel
import com.fentera.travelclient.web.InviteFriendsWebViewActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.LoadingDialog
import com.fentera.travelclient.widget.NoticeDialog
import com.common.app.manager.AppManager
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

class HomeActivity : BaseBindingActivity<HomeBinding>() {
    /** 是否启动 */
    private var isStart: Boolean = false

    /** 初始化标识 */
    private var isInit: Boolean = false

    /** 是否需要刷新车辆 */
    private var isRefresh: Boolean = false

    /** 车辆类型 */
    private var bikeTypes: HashMap<String, BikeTypeData>? = null

    /** 选中的车辆类型 */
    private var bikeTypeUuid: String? = null

    /** 车辆类型列表 */
    private var bikeTypeList: List<BikeTypeData>? = null

    /** 车辆订单信息 */
    private var orderInfo: BikeOrderInfo? = null

    /** 是否显示车辆或还车点 */
    private var mapNavi: Boolean = false

    /** 车辆uuid */
    private var bikeId: String? = null

    /** 车辆经纬度 */
    private var bikeLat: Double? = null
    /**
     * Set together with bikeLat and bikeId from the tapped marker, and cleared together with them
     * when a booking is cancelled.
     */
    private var bikeLng: Double? = null

    /** Vip结束时间 */
    private var vipEndTime: Long? = null

    /** 收费还车区的调度费 */
    private var dispatchFee: String? = null

    /** 还车点 */
    private var locations: List<LocationData>? = null

    /** 当前显示的还车点 */
    private var currentPosition: Int = 0

    /** 路线规划 */
    private var walkRouteOverlay: WalkRouteOverlay? = null

    /** 蓝牙扫描结果，最后一项为扫描时间 */
    private var scannedDevices: MutableList<String>? = null

    /** 地图手势 */
    var isMoveMap: Boolean = false

    /** 计时器 */
    private var timer: Timer? = null
    /**
     * Time in ms of the last back press that showed the exit toast; onKeyDown measures a 2000 ms
     * window from it.
     */
    private var lastTime: Long = 0
    /**
     * Access token that last triggered a notice load. A different token forces
     * refreshHomeOtherData to reload notices even inside its 10-minute window.
     */
    private var lastAuthorization: String? = null
    /**
     * Access token that last triggered the VIP and ride-card loads, compared the same way against
     * the 5-minute window in refreshHomeOtherData.
     */
    private var lastOtherDataAuthorization: String? = null
    /**
     * Created once by setupBanner on the first non-empty notice list; later lists are pushed into
     * it through setDatas instead of rebuilding the banner.
     */
    private var bannerAdapter: NoticeBannerAdapter? = null
    /**
     * Marker currently enlarged with its info window open. The marker click listener ignores
     * repeat taps on it and restores its icon through resetMarker when another bike is chosen.
     */
    private var selectedMarker: Marker? = null

    /**
     * Lazy, so setupMap first runs when initMap touches aMap, which initView calls only after
     * binding.mapView.onCreate. Any earlier access to aMap would set up the map before the MapView
     * is created.
     */
    private val aMap: AMap by lazy {
        SimpleMapHelper.setupMap(
            this,
            binding.mapView,
            true,
            layoutInflater.inflate(R.layout.layout_my_location, null)
        )
    }
    /**
     * Retry dialog for home-data errors. Besides calling loadHomeData directly, the button sets
     * isStart, so the next location fix loads home data again if this call returns early because
     * there is no fix yet.
     */
    private val loadErrorDialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleButton("") { dialog ->
                dialog.cancel()
                showLoading()
                isStart = true
                loadHomeData()
            }
            setCloseButtonVisible(true)
        }
    }
    /**
     * Shared by every check-position outcome; the caller sets the message before each show. Its
     * button opens the control screen with the RETURN action for the current order's bike and
     * device.
     */
    private val confirmDialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleButton("") { dialog ->
                dialog.cancel()
                this@HomeActivity.startActivity<ControlBikeDialogActivity>(
                    "action" to BikeAction.RETURN.name,
                    "bikeId" to orderInfo?.bikeId,
                    "deviceId" to orderInfo?.deviceId
                )
            }
            setCloseButtonVisible(true)
        }
    }
    /**
     * Shown by the location listener while either location permission is missing, and closed by
     * the next fix that arrives with permission granted; its button opens the app's system
     * settings.
     */
    private val permissionDialog by lazy {
        CommonAlertDialog(this).apply {
            setTitleText("")
            setMessageText("用于正常使用车辆")
            setSingleButton("") {
                intentAppSystemSetting()
            }
            setCloseButtonVisible(true)
        }
    }
    /**
     * One instance reused for popup notices; the popup observer skips new lists while it is
     * showing.
     */
    private val noticeDialog by lazy {
        NoticeDialog(this)
    }

    /** 地图中心位置 */
    private val locationData: LocationData by lazy { LocationData() }

    /** 用户定位 */
    private val userLocationData: LocationData by lazy {
        LocationData()
    }
    /**
     * Each view model is obtained through ViewModelProvider(this), so it is scoped to this
     * activity and survives configuration changes.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this)[HomeViewModel::class.java]
    }
    private val orderViewModel by lazy {
        ViewModelProvider(this)[OrderViewModel::class.java]
    }
    private val bikeViewModel by lazy {
        ViewModelProvider(this)[BikeViewModel::class.java]
    }
    private val reserveViewModel by lazy {
        ViewModelProvider(this)[ReserveViewModel::class.java]
    }
    private val identificationViewModel by lazy {
        ViewModelProvider(this)[UserStepViewModel::class.java]
    }
    private val messageViewModel by lazy {
        ViewModelProvider(this)[MessageViewModel::class.java]
    }
    private val appUpgradeViewModel by lazy {
        ViewModelProvider(this)[AppUpgradeViewModel::class.java]
    }
    private val vipDetailsViewModel by lazy {
        ViewModelProvider(this)[VipDetailsViewModel::class.java]
    }
    private val rideCardViewModel by lazy {
        ViewModelProvider(this)[RideCardViewModel::class.java]
    }
    /**
     * Shared blocking dialog shown before reserve, cancel, check-position, return-point and route
     * requests; each matching result or error path cancels it.
     */
    private val progressDialog by lazy {
        LoadingDialog(this)
    }
    /**
     * Shown when a fix reports latitude 0.0 while GPS is off. The button clears isStart before
     * opening the GPS settings; onStart sets it again when the user comes back, so the check runs
     * again on the next fix.
     */
    private val locationDialog by lazy {
        CommonAlertDialog(this).apply {
            setTitle("定位服务未开启")
            setMessageText("开启定位服务才能正常使用")
            setSingleButton("") { dialog ->
                isStart = false
                dialog.cancel()
                openGps()
            }
            setCloseButtonVisible(true)
        }
    }

    /**
     * Created with no looper argument while the activity is constructed, so it handles messages on
     * the main thread. The Timer tasks below run on a background thread and change views only
     * through these messages.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPDATE_BOOK_TIME -> {
                    // Remaining booking time in ms, as counted down by startTimer.
                    val time = msg.obj as Long
                    binding.layoutBikeInfo.tvBookingTime.text =
                        "" + DurationFormatter.formatCountdown(time) + ""
                    binding.layoutBikeInfo.llBookingInProgress.setShow(true)
                }

                // The countdown timer is not cancelled here. Each tick at zero or below repeats
                // this reload until the reloaded order state replaces or stops the timer:
                // resetOrderView and the status 1, 2 and 3 branches all do.
                MSG_BOOKING_TIMEOUT -> {
                    //预约超时，重新加载首页数据
                    loadHomeData()
                }

                MSG_UPDATE_USING_TIME -> {
                    // Elapsed riding time in ms, counted up by startRecordingTimer.
                    val time = msg.obj as Long
                    binding.layoutBikeInUse.tvBikeUseTime.text = DurationFormatter.format(time)
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun createBinding(): HomeBinding {
        return HomeBinding.inflate(layoutInflater)
    }

    /**
     * Order matters here: isInit makes the first location fix move the camera to the user, and
     * mapView.onCreate must run before initMap reaches the lazy aMap.
     */
    override fun initView(savedInstanceState: Bundle?) {
        Logger.logDebug("HomeActivity onCreate()")
        showLoading()
        isInit = true
        initLoadingDialog()
        // 地图
        binding.mapView.onCreate(savedInstanceState)
        initMap()
        initClick()
        // The height is computed in a posted block, after the scroll view has been laid out.
        setScrollViewHeight()
        // 版本更新
        checkUpdate()
    }

    /**
     * Registers every observer with this activity as lifecycle owner, so the callbacks run only
     * while the screen is at least started.
     */
    override fun initListener() {
        homeViewModel.errorLiveData.observe(this) { e ->
            if (e.code == -2020) {
                homeViewModel.cancelPolling()
                val data = e.data
                // When data is a List, its first element is taken as the order id, so the list
                // must then hold at least one element. Any other data type leaves the id null and
                // the button only closes the dialog.
                val orderId: String? = if (data is List<*>) data[0] as String? else null
                CommonAlertDialog(this).apply {
                    setMessageText(e.errorMessage)
                    setSingleButton("") { dialog ->
                        dialog.cancel()
                        // Settling is requested only with a non-empty id. Both the settle result
                        // and the settle error observers reload home data.
                        if (!orderId.isNullOrEmpty()) {
                            showLoading()
                            orderViewModel.settleOrder(orderId)
                        }
                    }
                    show()
                }
            } else if (e.code == -2009) {
                // Error code -2009 also stops polling; showAlertDialog receives only the code.
                homeViewModel.cancelPolling()
                showAlertDialog(null, null, e.code)
            } else if (e.code != -1001) {
                if (loadErrorDialog.isShowing) {
                    // Returning here also skips hideLoading below, so the loading state set for
                    // the first error stays until the open retry dialog is used.
                    return@observe
                }
                loadErrorDialog.setMessageText(e.errorMessage)
                loadErrorDialog.show()
            }
            hideLoading()
        }
        // 车辆类型
        homeViewModel.bikeTypes.observe(this) { map ->
            bikeTypes = map
            // Tab order follows the iteration order of map.values.
            val list = ArrayList<BikeTypeData>()
            for (data in map.values) {
                list.add(data)
            }
            // updateBikeTab must run before the isRefresh check: it sets isRefresh when the type
            // list changed, so a first load or a changed list reloads the bike markers.
            updateBikeTab(list)
            if (isRefresh) {
                doLoadBikes(mapNavi)
            } else {
                // With no marker reload pending, loading ends here; otherwise onBikesLoaded ends
                // it after the markers arrive.
                refreshHomeOtherData()
                hideLoading()
            }
        }
        // Settling either succeeds or fails, and both outcomes re-read home data so the order
        // panels match the server.
        orderViewModel.settleResult.observe(this) {
            loadHomeData()
        }
        orderViewModel.settleError.observe(this) {
            loadHomeData()
        }
        // 订单状态
        homeViewModel.orderState.observe(this) { info ->
            orderInfo = info
            // A null status means no active order, and resetOrderView restores the idle layout.
            if (info.status == null) {
                //无订单
                resetOrderView()
            } else {
                val status = info.status
                // Status 1: the in-use panel and lock, unlock and return buttons are shown and the
                // riding clock starts.
                if (status == 1) {
                    // 骑行中
                    binding.layoutHandleButton.tvSearchReturnPoint.setShow(true)
                    binding.llCenterPoint.setShow(true)
                    // stopTimer and startRecordingTimer share the same timer field, and
                    // startRecordingTimer cancels any previous timer anyway, so a booking
                    // countdown cannot keep running alongside the riding clock.
                    stopTimer()
                    binding.layoutBikeInfo.root.setShow(false)
                    binding.layoutBikeOrderInfo.root.setShow(false)
                    binding.layoutBikeInUse.root.setShow(true)
                    binding.flCommButton.setShow(false)
                    binding.llBikeHandle.setShow(true)
                    binding.layoutBikeInUse.tvInUseBikeCode.text = "" + info.bikeCode
                    if (info.useTime != null) {
                        // useTime is elapsed ms; it is shown once at once and then advanced each
                        // second by the recording timer.
                        binding.layoutBikeInUse.tvBikeUseTime.text = DurationFormatter.format(info.useTime!!)
                        startRecordingTimer(info.useTime!!)
                    }
                    if (info.cost != null) {
                        binding.layoutBikeInUse.tvBikeUseCost.text = info.cost
                    }
                } else if (status == 2) {
                    // 预约中
                    binding.layoutHandleButton.tvSearchReturnPoint.setShow(true)
                    binding.llCenterPoint.setShow(false)
                    stopRecordingTimer()
                    // remainTime must be non-null for status 2, because the force unwrap throws
                    // otherwise.
                    startTimer(info.remainTime!!)
                    binding.layoutBikeInfo.tvBooking.setShow(false)
                    binding.layoutBikeInfo.tvBikeInfoTypeNameOrCode.setShow(true)
                    binding.layoutBikeInfo.tvBikeInfoTypeNameOrCode.text = "" + info.bikeCode
                    binding.layoutBikeInfo.root.setShow(true)
                    binding.layoutBikeOrderInfo.root.setShow(false)
                    binding.layoutBikeInUse.root.setShow(false)
                    binding.flCommButton.setShow(true)
                    binding.llBikeHandle.setShow(false)
                } else if (status == 3) {
                    // Status 3: the order summary with the lock time is shown, the search-return
                    // button is hidden and both clocks stop.
                    binding.layoutHandleButton.tvSearchReturnPoint.setShow(false)
                    binding.llCenterPoint.setShow(true)
                    stopTimer()
                    stopRecordingTimer()
                    binding.layoutBikeInfo.root.setShow(false)
                    updateScanIcon()
                    binding.layoutBikeOrderInfo.tvOrderResume.text =
                        "" + info.bikeCode + "在" + info.lockTime?.substring(5) + ""
                    binding.layoutBikeOrderInfo.root.setShow(true)
                    binding.layoutBikeInUse.root.setShow(false)
                    binding.flCommButton.setShow(true)
                    binding.llBikeHandle.setShow(false)
                }
                // The bottom panel height changes with the shown layouts, so the transparent map
                // area is resized after each status change.
                setScrollViewHeight()
            }
        }
        //登录
        homeViewModel.userData.observe(this) {
            // Fills the drawer header from the user data. A null user leaves the phone text
            // unchanged and takes the not-ready and no-VIP branches.
            val phone = it?.userDO?.phone
            if (!phone.isNullOrEmpty()) {
                // Characters at index 3 to 6 are masked; "abcdefghijk" becomes "abc****hijk". This
                // needs at least 7 characters, or replaceRange throws.
                binding.layoutDrawer.tvUserPhone.text = phone.replaceRange(3, 7, "****")
            }
            // Readiness is decided by homeViewModel.isAccountReady; only the badge background,
            // text colour and label switch.
            if (homeViewModel.isAccountReady(it)) {
                binding.layoutDrawer.tvUserIsIdentification.setBackgroundResource(R.drawable.bg_button_1)
                binding.layoutDrawer.tvUserIsIdentification.setTextColor(
                    resources.getColor(android.R.color.white)
                )
                binding.layoutDrawer.tvUserIsIdentification.text = getString(R.string.mine_identification)
            } else {
                binding.layoutDrawer.tvUserIsIdentification.setBackgroundResource(R.drawable.bg_identification)
                binding.layoutDrawer.tvUserIsIdentification.setTextColor(
                    resources.getColor(R.color.subLightText)
                )
                binding.layoutDrawer.tvUserIsIdentification.text = getString(R.string.mine_un_identification)
            }
            // Without a VIP record, vipEndTime is cleared, so the checkVip click passes 0 as the
            // end time.
            if (it?.appUserVipVO == null) {
                vipEndTime = null
                binding.layoutDrawer.tvVipExplain.setShow(true)
                binding.layoutDrawer.tvVipEndTime.setShow(false)
                binding.layoutDrawer.checkVip.text = ""
            } else {
                binding.layoutDrawer.tvVipExplain.setShow(false)
                binding.layoutDrawer.tvVipEndTime.setShow(true)
                // Kept for the checkVip click, which forwards it to the VIP details screen.
                vipEndTime = it.appUserVipVO.endTime
                binding.layoutDrawer.tvVipEndTime.text =
                    "" + DateUtils.format(it.appUserVipVO.endTime, "yyyy-MM-dd")
                binding.layoutDrawer.checkVip.text = ""
            }
        }
        // 车辆标注加载完成
        bikeViewModel.bikesLoaded.observe(this) {
            // All four bike and parking outcomes, success or error, end in onBikesLoaded, so the
            // loading UI is cleared whichever way a marker request finishes.
            onBikesLoaded()
        }
        bikeViewModel.bikesError.observe(this) {
            onBikesLoaded()
        }
        bikeViewModel.parkingLoaded.observe(this) {
            onBikesLoaded()
        }
        bikeViewModel.parkingError.observe(this) {
            onBikesLoaded()
        }
        //预约车辆
        reserveViewModel.reserveTimes.observe(this) {
            // Booking has two steps: the tvBooking click asks for reserve times, and this result
            // triggers the actual reserve for the selected bike at the user's position. Without a
            // bike only the dialog closes.
            if (!bikeId.isNullOrEmpty()) {
                reserveViewModel.reserve(
                    bikeId,
                    userLocationData.lat,
                    userLocationData.lng
                )
            } else {
                progressDialog.cancel()
            }
        }
        reserveViewModel.reserveError.observe(this) { e ->
            if (e.code != UserErrorCode.USER_NEED_CAMPUS.code && e.code != UserErrorCode.USER_NEED_CERTIFICATE.code && e.code != UserErrorCode.USER_NEED_DEPOSIT.code && e.code != UserErrorCode.USER_NEED_PHONE.code
            ) {
                CommonAlertDialog(this).apply {
                    setMessageText(e.errorMessage)
                    setPositiveListener { dialog ->
                        dialog.cancel()
                        reserveViewModel.reserve(
                            bikeId,
                            userLocationData.lat,
                            userLocationData.lng
                        )
                    }
                    show()
                }
            } else {
                showAlertDialog(null, e.errorMessage, e.code)
            }
            progressDialog.cancel()
        }
        reserveViewModel.bookingData.observe(this) {
            if (it != null) {
                // A successful booking switches the panel to in-progress, starts the countdown
                // from orderTime in ms, and reloads home data so the order status arrives.
                binding.layoutBikeInfo.llBookingInProgress.setShow(true)
                binding.layoutBikeInfo.tvBooking.setShow(false)
                startTimer(it.orderTime)
                loadHomeData()
            }
            progressDialog.cancel()
        }
        reserveViewModel.bookingError.observe(this) {
            showAlertDialog(null, it.errorMessage, it.code)
            progressDialog.cancel()
        }
        //取消预约
        reserveViewModel.cancelResult.observe(this) {
            // Cancelling clears the selected bike and sets isRefresh, so the bike-types result of
            // the following reload also reloads the markers.
            stopTimer()
            binding.layoutBikeInfo.root.setShow(false)
            bikeId = null
            bikeLat = null
            bikeLng = null
            binding.layoutBikeInfo.llBookingInProgress.setShow(false)
            binding.layoutBikeInfo.tvBooking.setShow(true)
            binding.llCenterPoint.setShow(true)
            isRefresh = true
            loadHomeData()
            progressDialog.cancel()
        }
        // identification
        identificationViewModel.stepLiveData.observe(this) {
            hideLoading()
            // Step 4 opens the scan screen at the user's location; any other step is passed to
            // showAlertDialog as the code.
            if (it != null) {
                if (it.step == 4) {
                    ScanToGetBikeDetailsActivity.start(
                        this,
                        userLocationData.lat,
                        userLocationData.lng
                    )
                } else {
                    showAlertDialog(null, null, it.step)
                }
            }
        }
        identificationViewModel.errorLiveData.observe(this) {
            hideLoading()
            showAlertDialog(null, it?.errorMessage, it?.code)
        }
        //用户还车
        reserveViewModel.checkPositionData.observe(this) {
            // Reset first, so a fee from an earlier check never leaks into a later message.
            dispatchFee = null
            // In a bad_return fence the user chooses between continuing with the dispatch fee,
            // which goes on to confirmDialog, and checking the position again.
            if (it != null && it.type == FenceType.bad_return.name) {
                dispatchFee = NumberUtils.formatDecimal(it.cost)
                CommonAlertDialog(this).apply {
                    setMessageText("您在收费还车区需要收取调度费\n是否重新定位")
                    setNegativeButton("") { dialog ->
                        dialog.cancel()
                        confirmDialog.setMessageText("您在收费还车内\n还车需要加收" + dispatchFee + "")
                        confirmDialog.show()
                    }
                    setPositiveButton("") { dialog ->
                        dialog.cancel()
                        checkBikePosition()
                    }
                    setCloseButtonVisible(true)
                    // The dialog was just built and is not showing yet, so it is shown here.
                    if (isShowing) {
                        cancel()
                        confirmDialog.setMessageText("您在收费还车内\n还车需要加收" + NumberUtils.formatDecimal(it.cost) + "")
                        confirmDialog.show()
                    } else {
                        show()
                    }
                }
            } else if (it != null && it.type == FenceType.good_return.name) {
                // In a good_return fence the discount amount is shown and confirmDialog's button
                // goes on with the return.
                confirmDialog.setMessageText("您在优惠还车区内\n还车即可减免" + NumberUtils.formatDecimal(it.cost) + "")
                confirmDialog.show()
            } else {
                // Any other result, including null, means the position is inside a plain return
                // area.
                confirmDialog.setMessageText("您已到达还车区内\n撑起双撑带好随身物品")
                confirmDialog.show()
            }
            progressDialog.cancel()
        }
        //不在还车区
        reserveViewModel.checkPositionError.observe(this) {
            progressDialog.cancel()
            // Only code -3 offers the nearest return points; a null error or any other code goes
            // to showAlertDialog.
            if (it == null || it.code != -3) {
                showAlertDialog(null, it?.errorMessage, it?.code)
            } else {
                CommonAlertDialog(this).apply {
                    setMessageText(it.errorMessage)
                    setNegativeButton("查看就近还车点") { dialog ->
                        dialog.cancel()
                        progressDialog.show()
                        // bikeTypeUuid must already be set by updateBikeTab here, because the
                        // force unwrap throws otherwise.
                        homeViewModel.loadLocations(
                            bikeTypeUuid!!,
                            userLocationData.lat,
                            userLocationData.lng
                        )
                        MobclickAgent.onEvent(this@HomeActivity, "check_the_nearest_return_point")
                    }
                    setPositiveButton("") { dialog ->
                        dialog.cancel()
                        checkBikePosition()
                    }
                    setCloseButtonVisible(true)
                    show()
                }
                MobclickAgent.onEvent(this, "show_not_in_return_area")
            }
        }
        // 还车区
        homeViewModel.locations.observe(this) {
            // A null or empty list keeps the normal buttons and only tells the user there are no
            // nearby return areas.
            if (it.isNullOrEmpty()) {
                showAlertDialog(null, "附近没有还车区", null)
                progressDialog.cancel()
            } else {
                progressDialog.show()
                locations = it
                // In parking mode the map leaves polling through switchReturnMode(false); because
                // locations is already set, that path loads parking points around the current
                // return point. Otherwise the points are loaded directly.
                if (mapNavi) {
                    MapHelper.resetHome()
                    switchReturnMode(false)
                } else {
                    loadParkingPoints(false)
                }
                // 开启导航
                searchRouteResult()
                binding.layoutHandleButton.root.setShow(false)
                binding.layoutNaviReturnRegion.root.setShow(true)
            }
        }
        homeViewModel.locationsError.observe(this) {
            showAlertDialog(null, it.errorMessage, it.code)
            progressDialog.cancel()
            // Clearing the list and index lets the camera listener reload points again and
            // restarts cycling at 0 next time.
            locations = null
            currentPosition = 0
        }
        //首页弹窗
        messageViewModel.popupNoticeList.observe(this) {
            // Only the first notice decides the style: an image URL shows the whole list as image
            // notices, otherwise its text content alone is shown.
            if (it != null && !noticeDialog.isShowing) {
                if (!it[0].imgUrl.isNullOrEmpty()) {
                    noticeDialog.showNotices(it)
                } else if (!it[0].content.isNullOrEmpty()) {
                    noticeDialog.showContent(it[0].content!!)
                }
            }
        }
        messageViewModel.noticeList.observe(this) {
            if (it.isNullOrEmpty()) {
                binding.banner.setShow(false)
            } else {
                binding.banner.setShow(true)
                // The banner adapter is built once, and later lists only replace its data.
                if (bannerAdapter == null) {
                    setupBanner(it)
                } else {
                    bannerAdapter!!.setDatas(it)
                }
            }
        }
        vipDetailsViewModel.vipDetailsLiveData.observe(this) {
            // The VIP entry in the drawer is visible only when details were returned; an error
            // hides it.
            binding.layoutDrawer.llVip.setShow(it != null)
        }
        vipDetailsViewModel.errorLiveData.observe(this) {
            binding.layoutDrawer.llVip.setShow(false)
        }
        // 骑行卡信息
        rideCardViewModel.rideCards.observe(this) {
            // The ride-card shortcut is visible only when the user holds at least one card.
            binding.ivGoToRideCard.setShow(!it.isNullOrEmpty())
        }
        rideCardViewModel.rideCardsError.observe(this) {
            binding.ivGoToRideCard.setShow(false)
        }
        appUpgradeViewModel.upgradeResult.observe(this) {
            AppUpgrader.showUpgradeDialog(this, it)
        }
    }

    override fun onStart() {
        super.onStart()
        Logger.logDebug("HomeActivity onStart()")
        // Arms the location listener so the next valid fix loads home data once.
        isStart = true
    }

    override fun onResume() {
        super.onResume()
        Logger.logDebug("HomeActivity onResume()")
        binding.mapView.onResume()
        // A logged-out user never has an order, so the idle layout is forced on each resume.
        if (!UserSession.isLogin) {
            binding.llCenterPoint.setShow(true)
            resetOrderView()
        }
        updateScanIcon()
        // In parking mode a pending leaveReturnMode flag switches back to bike markers; in every
        // other case the flag is cleared.
        if (SessionFlags.leaveReturnMode && mapNavi) {
            switchReturnMode(false)
            MapHelper.resetHome()
        } else {
            SessionFlags.leaveReturnMode = false
        }
        if (SessionFlags.reloadHome) {
            // The flag is consumed before loading, so one request causes exactly one reload.
            SessionFlags.reloadHome = false
            showLoading()
            loadHomeData()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.logDebug("HomeActivity onPause()")
        binding.mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        Logger.logDebug("HomeActivity onStop()")
        // Home polling is stopped while the screen is not visible.
        homeViewModel.cancelPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug("HomeActivity onDestroy()")
        binding.mapView.onDestroy()
        // stopTimer cancels the single shared timer, which covers both the booking countdown and
        // the riding clock.
        stopTimer()
    }

    private fun initClick() {
        // 透明区域的触摸事件交给地图
        binding.travelTransView.setTouchEventListener { event ->
            binding.mapView.dispatchTouchEvent(event)
        }
        // Reports whether the touch lies inside the transparent view's visible rect, in local
        // coordinates, so the scroll view can tell map touches from touches on its own content.
        binding.travelScrollView.setTouchEventListener { event ->
            val rect = Rect()
            binding.travelTransView.getLocalVisibleRect(rect)
            rect.contains(event.x.toInt(), event.y.toInt())
        }

        binding.tvUseBikeTips.setOnClickListener {
            MobclickAgent.onEvent(this, "click_the_bike_tips")
            startActivity<UseBikeTipsActivity>()
        }

        // 个人中心
        binding.ivPerson.setOnClickListener {
            if (UserSession.isLogin) {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            } else {
                startActivity<LoginActivity1>()
            }
        }
        // 拦截抽屉的点击，避免穿透
        binding.layoutDrawer.root.setOnClickListener {
        }
        // 定位图标
        binding.layoutHandleButton.ivResetLocation.setOnClickListener {
            showLoading()
            isRefresh = true
            binding.llCenterPoint.setShow(true)
            if (userLocationData.lat != 0.0) {
                MapHelper.moveCameraTo(aMap, LatLng(userLocationData.lat, userLocationData.lng))
            }
            isMoveMap = true
            loadHomeData()
            MobclickAgent.onEvent(this, "click_reset_location")
        }

        binding.layoutHandleButton.ivSwitch.setOnClickListener {
            // Toggles between bike markers and polled parking points; resetHome runs before the
            // mode switch.
            mapNavi = !mapNavi
            MapHelper.resetHome()
            switchReturnMode(mapNavi)
            binding.llCenterPoint.setShow(true)
        }

        //预约用车
        binding.layoutBikeInfo.tvBooking.setOnClickListener {
            MobclickAgent.onEvent(this, "click_booking_bike")
            // Needs login and a tapped bike. The reserve-times observer then books that bike.
            if (!UserSession.isLogin) {
                startActivity<LoginActivity1>()
            } else if (!bikeId.isNullOrEmpty()) {
                progressDialog.show()
                reserveViewModel.getReserveTimes(bikeId)
            }
        }
        //取消预约
        binding.layoutBikeInfo.ivCancelBooking.setOnClickListener {
            // Cancelling uses the order's bike id, not the tapped bikeId; the cancel-result
            // observer clears the selection.
            if (!orderInfo?.bikeId.isNullOrEmpty()) {
                progressDialog.show()
                reserveViewModel.cancelReserve(orderInfo?.bikeId)
            }
            MobclickAgent.onEvent(this, "click_cancel_booking_bike")
        }
        binding.layoutBikeOrderInfo.tvOrderDetails.setOnClickListener {
            // The order summary's details link reuses the main button's status logic.
            binding.flCommButton.performClick()
        }
        binding.flCommButton.setOnClickListener {
            // Status 3 opens the cost details of the order. Every other status, including none,
            // checks the identification step when logged in, and its observer opens the scan
            // screen or an alert.
            val status = orderInfo?.status
            if (status != 1 && status != 2) {
                if (status != 3) {
                    if (UserSession.isLogin) {
                        showLoading()
                        identificationViewModel.checkIdentificationStep()
                    } else {
                        startActivity<LoginActivity1>()
                    }
                } else {
                    if (orderInfo?.orderId.isNullOrEmpty()) {
                        // A status-3 order without an id only shows a toast.
                        ToastUtils.show(this, "")
                    } else {
                        startActivity<BikeCostDetailsActivity>("orderId" to orderInfo!!.orderId)
                    }
                }
            } else if (UserSession.isLogin) {
                showLoading()
                identificationViewModel.checkIdentificationStep()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        // 响铃找车
        binding.layoutBikeInfo.ivFindBike.setOnClickListener {
            // Rings the bell of the order's bike; without an order bike nothing happens.
            if (!orderInfo?.bikeId.isNullOrEmpty()) {
                reserveViewModel.ringBell(orderInfo?.bikeId)
            }
        }
        binding.flBikeReturn.setOnClickListener {
            // Returning a bike starts with the position check.
            checkBikePosition()
        }
        BleManager.getInstance().setDeviceListListener(object : BleListener.DeviceListCallback {
            override fun onDevicesFound(set: Set<String>?) {
                // Each callback replaces the list and appends the current time in ms as a string,
                // so the last element is a timestamp and not a device; checkBikePosition depends
                // on this.
                scannedDevices = set?.toMutableList()
                scannedDevices?.add(System.currentTimeMillis().toString())
            }
        })
        binding.tvBikeUnlock.setOnClickListener {
            // Unlocking needs an order bike id; without one only a toast appears.
            if (orderInfo?.bikeId.isNullOrEmpty()) {
                val toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            startActivity<ControlBikeDialogActivity>(
                "action" to BikeAction.UNLOCK.name,
                "bikeId" to orderInfo?.bikeId,
                "deviceId" to orderInfo?.deviceId
            )
        }
        binding.flBikeLock.setOnClickListener {
            // Locking first warns that a locked bike is still being charged; the control screen
            // opens only after the positive button.
            CommonAlertDialog(this).apply {
                setTitleText("")
                setMessageText("锁车不等于还车，锁车期间仍在计费中")
                setPositiveListener { dialog ->
                    MobclickAgent.onEvent(this@HomeActivity, "clike_lock_bike")
                    this@HomeActivity.startActivity<ControlBikeDialogActivity>(
                        "action" to BikeAction.LOCK.name,
                        "bikeId" to orderInfo?.bikeId,
                        "deviceId" to orderInfo?.deviceId
                    )
                    dialog.cancel()
                }
                show()
            }
        }

        binding.layoutDrawer.llUserInfo.setOnClickListener {
            // Each drawer entry closes the drawer without animation before opening its screen.
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<PersonalInfoActivity>()
        }
        binding.layoutDrawer.tvMyTrip.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<MyTripActivity>()
        }
        binding.layoutDrawer.tvMyWallet.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<WalletActivity>()
        }
        binding.layoutDrawer.tvMyMessage.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<MyMessageActivity>()
        }
        binding.layoutDrawer.tvInviteFriends.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<InviteFriendsWebViewActivity>()
        }
        binding.layoutDrawer.tvUseExplain.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<UseExplainActivity>()
        }
        binding.layoutDrawer.tvSetting.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            startActivity<SettingActivity>()
        }
        binding.layoutDrawer.checkVip.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
            MobclickAgent.onEvent(this, "check_vip")
            // With no VIP the end time is sent as 0.
            startActivity<VIPDetailsActivity>("vipType" to 1, "vipEndTime" to (vipEndTime ?: 0L))
        }

        binding.ivGoToRideCard.setOnClickListener {
            if (UserSession.isLogin) {
                MobclickAgent.onEvent(this, "click_ride_card_banner")
                startActivity<RideCardListActivity>()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        binding.layoutServiceButton.tvRideCard.setOnClickListener {
            if (UserSession.isLogin) {
                startActivity<RideCardListActivity>()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        binding.layoutServiceButton.tvFaultReport.setOnClickListener {
            if (UserSession.isLogin) {
                MobclickAgent.onEvent(this, "click_fault_report")
                startActivity<FaultReportingActivity>()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        binding.layoutServiceButton.tvComplaint.setOnClickListener {
            if (UserSession.isLogin) {
                MobclickAgent.onEvent(this, "click_complaints_suggestions")
                startActivity<ComplaintSummitActivity>()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        binding.layoutServiceButton.tvServiceCenter.setOnClickListener {
            if (UserSession.isLogin) {
                MobclickAgent.onEvent(this, "click_service_center")
                startActivity<ServiceCenterActivity>()
            } else {
                startActivity<LoginActivity1>()
            }
        }
        binding.layoutHandleButton.tvSearchReturnPoint.setOnClickListener {
            // Analytics label: "riding" for status 1, "no order" for any other status or none.
            if (orderInfo?.status != null) {
                if (orderInfo?.status == 1) {
                    MobclickAgent.onEvent(this, "click_search_return_area", "riding")
                } else {
                    MobclickAgent.onEvent(this, "click_search_return_area", "no order")
                }
            } else {
                MobclickAgent.onEvent(this, "click_search_return_area", "no order")
            }
            if (!UserSession.isLogin) {
                startActivity<LoginActivity1>()
                return@setOnClickListener
            }
            // Needs a bike type and a known map centre, since 0.0 marks an unset coordinate;
            // request code 1 is handled in onActivityResult.
            if (!bikeTypeUuid.isNullOrEmpty() && locationData.lat != 0.0 && locationData.lng != 0.0) {
                val intent = Intent(this, SearchReturnFenceActivity::class.java)
                intent.putExtra("bikeTypeId", bikeTypeUuid)
                intent.putExtra("centerLat", locationData.lat)
                intent.putExtra("centerLng", locationData.lng)
                startActivityForResult(intent, 1)
                return@setOnClickListener
            }
            showAlertDialog(null, "", null)
        }
        binding.layoutNaviReturnRegion.tvCancelNavi.setOnClickListener {
            // Leaves return-point navigation: restores the buttons, resets the cycle index,
            // removes the route and reloads bikes around the user. Clearing locations last lets
            // camera moves reload points again.
            binding.layoutHandleButton.root.setShow(true)
            binding.layoutNaviReturnRegion.root.setShow(false)
            currentPosition = 0
            walkRouteOverlay?.clearOverlays()
            MapHelper.moveCameraTo(aMap, LatLng(userLocationData.lat, userLocationData.lng))
            doLoadBikes(false, userLocationData.lat, userLocationData.lng)
            locations = null
            MobclickAgent.onEvent(this, "cancel_the_nearest_return_point")
        }
        binding.layoutNaviReturnRegion.tvSwitchReturnPoint.setOnClickListener {
            // Routes to the next return point in the cycle and reloads parking points.
            progressDialog.show()
            searchRouteResult()
            loadParkingPoints(false)
            MobclickAgent.onEvent(this, "switch_the_nearest_return_point")
        }
    }

    private fun initMap() {
        // MapOverlayManager outlives this screen: a new map starts from empty overlay stores.
        MapHelper.clearMap(aMap)
        // Each location update checks permission first, then records the fix, triggers the
        // one-shot home load while isStart is set, and finally checks the dangerous-edge warning
        // during a ride.
        aMap.setOnMyLocationChangeListener { loc ->
            if (!hasLocationPermission()) {
                if (!permissionDialog.isShowing) {
                    permissionDialog.show()
                }
                hideLoading()
                return@setOnMyLocationChangeListener
            }
            if (permissionDialog.isShowing) {
                permissionDialog.cancel()
            }
            // A latitude of exactly 0.0 is treated as no fix, so the last good user position is
            // kept.
            if (loc.latitude != 0.0) {
                userLocationData.lat = loc.latitude
                userLocationData.lng = loc.longitude
            }
            // No fix with GPS off shows the GPS dialog once; loading ends so the screen is not
            // left spinning.
            if (isStart && loc.latitude == 0.0 && !isGpsEnabled(this)) {
                if (!locationDialog.isShowing) {
                    locationDialog.show()
                }
                hideLoading()
            } else if (isStart && loc.latitude != 0.0) {
                // Only the first fix after initView moves the camera to the user and asks for a
                // marker refresh.
                if (isInit) {
                    showLoading()
                    isInit = false
                    MapHelper.moveCameraTo(aMap, LatLng(userLocationData.lat, userLocationData.lng))
                    isRefresh = true
                }
                loadHomeData()
                // Clearing isStart limits this to one home load per start; onStart, the retry
                // dialog and onActivityResult set it again.
                isStart = false
            }
            // 骑行中提示危险边缘
            if (orderInfo?.status == 1) {
                // Checked only during a ride, against the position of this update.
                if (bikeViewModel.isInDangerousEdge(LatLng(loc.latitude, loc.longitude))) {
                    MobclickAgent.onEvent(this, "show_dangerous_edge")
                    binding.tvDangerousEdge.setShow(true)
                } else {
                    binding.tvDangerousEdge.setShow(false)
                }
            }
        }
        aMap.addOnMapTouchListener { motionEvent: MotionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                // Only a drag marks a user gesture; onCameraChangeFinish then reloads parking
                // points once.
                isMoveMap = true
            }
        }
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            //移动视图中
            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // Zoom changes are forwarded continuously during the move so markers can adapt.
                bikeViewModel.zoom(cameraPosition?.zoom)
            }

            //移动视图结束
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (cameraPosition == null) return
                // While return points are listed, camera moves are ignored, so route zooming does
                // not replace the markers.
                if (!locations.isNullOrEmpty()) return
                // Moves shorter than 50, as measured by calculateDistance from the last stored
                // centre, keep the old centre and do not reload.
                if (CoordinateHelper.calculateDistance(
                        LatLng(
                            locationData.lat,
                            locationData.lng
                        ), LatLng(
                            cameraPosition.target.latitude,
                            cameraPosition.target.longitude
                        )
                    ) < 50
                ) {
                    return
                }
                // The centre is stored before the gesture check, so programmatic moves also update
                // where later loads are centred.
                locationData.lat = cameraPosition.target.latitude
                locationData.lng = cameraPosition.target.longitude
                Logger.logInfo("isMoveMap：$isMoveMap")
                if (isMoveMap) {
                    isMoveMap = false
                    loadParkingPoints(mapNavi)
                }
            }
        })
        aMap.setOnMarkerClickListener { marker ->
            //查看是否登录
            if (!UserSession.isLogin) {
                startActivity<LoginActivity1>()
                // Returning true consumes the click, so the map does not apply its own marker
                // handling.
                return@setOnMarkerClickListener true
            }
            // Any active order, whatever its status, blocks selecting another bike.
            if (orderInfo?.status != null) return@setOnMarkerClickListener true
            if (selectedMarker == marker) {
                return@setOnMarkerClickListener true
            }
            // Markers carry their BikeData as object; a marker whose data has no bike uuid is
            // ignored.
            val bikeData = marker?.`object` as BikeData?
            //查看是否点击了没有uuid的车辆
            if (bikeData?.bikeDO?.uuid.isNullOrEmpty()) {
                return@setOnMarkerClickListener true
            }
            bikeId = bikeData?.bikeDO?.uuid
            bikeLat = marker.position.latitude
            bikeLng = marker.position.longitude
            // 选中的车辆标注（放大）
            val res = bikeViewModel.getBikeIcon(bikeData, bikeTypes)
            // getBikeIcon may return null, which keeps the current icon.
            if (res != null) {
                marker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        ImageUtils.decodeThumbnail(resources, res)
                    )
                )
            }
            marker.showInfoWindow()
            // The previous marker's icon is reset before selectedMarker is replaced.
            if (selectedMarker != null) {
                // 还原上一个选中的标注
                bikeViewModel.resetMarker(this, selectedMarker!!, bikeTypes, orderInfo?.status != null)
            }
            selectedMarker = marker
            // 收费规则
            binding.layoutBikeInfo.tvBikeInfoTypeNameOrCode.text = bikeTypes!![bikeTypeUuid]?.title
            // bikeTypes must be loaded before any marker can be tapped, because the force unwrap
            // throws otherwise. The title and price rule shown come from the selected tab's type,
            // not from the tapped bike's data.
            binding.layoutBikeInfo.tvBikeInfoCost.text = bikeTypes!![bikeTypeUuid]?.moneyRule
            binding.layoutBikeInfo.root.setShow(true)
            binding.layoutBikeInfo.tvBooking.setShow(true)
            setScrollViewHeight()
            true
        }

        val adapter = MarkerInfoWindowAdapter(this)
        adapter.setInfoWindowListener { marker, window ->
            val bikeData = marker?.`object` as BikeData?
            val power = window.findViewById<TextView>(R.id.tvSelectedMarkerPower)
            // Fills the info window each time it is shown; missing power or mileage data shows as
            // the text null.
            power.text = "" + bikeData?.bikePowerDO?.power + '%'
            val mileage = window.findViewById<TextView>(R.id.tvSelectedMarkerRideDistance)
            mileage.text = "" + bikeData?.bikePowerDO?.mileage + ""
            val navigation = window.findViewById<ImageView>(R.id.ivSelectedMarkerNavigation)
            //骑行中切换成响铃
            if (orderInfo?.status != 1) {
                // 导航
                navigation.setOnClickListener {
                    MobclickAgent.onEvent(this, "click_bike_navi")
                    startActivity<MapNaviActivity>(
                        "startLat" to userLocationData.lat, "startLng" to userLocationData.lng,
                        "endLat" to marker.position.latitude, "endLng" to marker.position.longitude
                    )
                }
                // Outside a ride the button navigates from the user's position to the marker;
                // during a ride it rings the order bike's bell.
                navigation.setImageResource(R.drawable.ic_navigation)
            } else {
                navigation.setImageResource(R.drawable.ic_find_bike)
                navigation.setOnClickListener {
                    reserveViewModel.ringBell(orderInfo?.bikeId)
                    MobclickAgent.onEvent(this, "click_bell_find_bike")
                }
            }
        }
        aMap.setInfoWindowAdapter(adapter)
    }

    private fun hasLocationPermission(): Boolean {
        // Below Android M the permissions are granted at install, so true is returned. From M on,
        // both coarse and fine location must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        permission
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    return false
                }
            }
        }
        return true
    }

    private fun updateBikeTab(list: List<BikeTypeData>) {
        // In general-fence mode the first type is used and the tabs are hidden; list[0] throws on
        // an empty list.
        if (UserSession.isGeneralFence) {
            bikeTypeUuid = list[0].uuid
            binding.tabLayout.setShow(false)
            return
        }
        binding.tabLayout.setShow(true)
        // List equality compares contents, so tabs are rebuilt only when the types actually
        // change.
        if (bikeTypeList != list) {
            val tabLayout = binding.tabLayout
            tabLayout.removeAllTabs()
            // Listeners are cleared before the tabs are re-added and attached afterwards, so the
            // automatic selection of the first added tab does not start a reload.
            tabLayout.clearOnTabSelectedListeners()
            for (item in list) {
                val tab = tabLayout.newTab()
                tab.text = item.title
                tabLayout.addTab(tab)
            }
            // Only with more than one type can a tab change the selected type.
            if (list.size > 1) {
                bikeTypeUuid = list[0].uuid
                binding.tabLayout.setShow(true)
                tabLayout.addOnTabSelectedListener(object :
                    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Selecting a tab with no order closes the bike panel, clears every
                        // overlay and reloads markers for the chosen type in the current mode.
                        showLoading()
                        if (orderInfo?.status == null) {
                            binding.llCenterPoint.setShow(true)
                            if (binding.layoutBikeInfo.root.isShow()) {
                                binding.layoutBikeInfo.root.setShow(false)
                                setScrollViewHeight()
                            }
                        }
                        bikeTypeUuid = list[tab!!.position].uuid
                        MapHelper.clearMap(aMap)
                        doLoadBikes(mapNavi)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }
                })
            } else {
                bikeTypeUuid = list[0].uuid
                binding.tabLayout.setShow(true)
            }
            // Remembered for the equality check, and isRefresh makes the caller reload markers for
            // the new type set.
            bikeTypeList = list
            //需要刷新
            isRefresh = true
        }
        // During an order the order bike's type wins. select() fires onTabSelected only when that
        // tab is not already selected, which then clears and reloads the map.
        if (!orderInfo?.bikeTypeUuid.isNullOrEmpty()) {
            // 有订单时选中订单车辆的类型
            bikeTypeUuid = orderInfo?.bikeTypeUuid
            if (list.size > 1) {
                for (index in list.indices) {
                    if (list[index].uuid == orderInfo?.bikeTypeUuid) {
                        binding.tabLayout.getTabAt(index)?.select()
                    }
                }
            }
        }
        // Tab clicks are disabled while any order exists.
        if (orderInfo?.status == null) {
            enableTabLayoutClickEvent()
        } else {
            disableTabLayoutClickEvent()
        }
    }

    /**
     * 从服务器获取首页数据
     */
    private fun loadHomeData() {
        // Without a user fix there is no position to send, so loading just ends; the location
        // listener retries once a fix arrives.
        if (userLocationData.lat == 0.0) {
            hideLoading()
            return
        }
        Logger.logInfo("开始加载首页数据")
        homeViewModel.loadHomeData(userLocationData.lat, userLocationData.lng)
    }

    private fun doLoadBikes(isMapNavi: Boolean, lat: Double? = null, lng: Double? = null) {
        // Centre priority: explicit lat and lng, then the map centre, then the user fix, else
        // (0.0, 0.0). For example, with no map centre and the user at (30.5, 114.3), both (30.5,
        // 114.3) are used.
        val (targetLat, targetLng) = if (lat != null && lng != null) {
            Pair(lat, lng)
        } else {
            when {
                locationData.lat != 0.0 -> Pair(locationData.lat, locationData.lng)
                userLocationData.lat != 0.0 -> Pair(userLocationData.lat, userLocationData.lng)
                else -> Pair(0.0, 0.0)
            }
        }
        // Parking mode polls and needs bikeTypes loaded; bike mode does a single refresh and needs
        // bikeTypeUuid set.
        if (isMapNavi) {
            // 开启轮询
            bikeViewModel.startPolling(
                this,
                aMap,
                bikeTypeUuid,
                targetLat,
                targetLng,
                userLocationData.lat,
                userLocationData.lng,
                bikeTypes!!,
            )
        } else {
            bikeViewModel.refreshMarkers(this, aMap, bikeTypeUuid!!, targetLat, targetLng)
        }
        // The pending refresh is consumed as soon as a load is started.
        isRefresh = false
    }

    private fun loadParkingPoints(isPolling: Boolean) {
        // An unset map centre falls back to the user fix.
        if (locationData.lat == 0.0) {
            locationData.lat = userLocationData.lat
            locationData.lng = userLocationData.lng
        }
        // Without a bike type nothing can be loaded: the loading UI is closed through
        // onBikesLoaded and a dialog offers to reload home data.
        if (bikeTypeUuid.isNullOrEmpty()) {
            onBikesLoaded()
            CommonAlertDialog(this).apply {
                setMessageText("")
                setSingleListener { dialog ->
                    dialog.cancel()
                    showLoading()
                    loadHomeData()
                }
                show()
            }
            return
        }
        if (isPolling) {
            // In general-fence mode polling runs without a type filter, and the loading animation
            // runs until onBikesLoaded hides it.
            val typeUuid = if (UserSession.isGeneralFence) null else bikeTypeUuid
            LoadingAnimator.show(binding.loadingCircle, binding.loadingPoint)
            bikeViewModel.startParkingPolling(
                this,
                aMap,
                typeUuid,
                locationData.lat,
                locationData.lng,
                userLocationData.lat,
                userLocationData.lng,
                bikeTypes!!
            )
        } else {
            val lat: Double
            val lng: Double
            // While return points are listed, markers centre on locations[currentPosition];
            // otherwise on the map centre.
            if (!locations.isNullOrEmpty()) {
                // 以当前还车点为中心
                lat = locations!![currentPosition].lat
                lng = locations!![currentPosition].lng
            } else {
                lat = locationData.lat
                lng = locationData.lng
            }
            progressDialog.show()
            bikeViewModel.refreshParkingMarkers(this, aMap, bikeTypeUuid!!, lat, lng)
        }
    }

    private fun setScrollViewHeight() {
        binding.travelScrollView.post {
            val h = binding.travelScrollView.height
            val sh = binding.travelScrollView.measuredHeight
            Logger.logInfo("Height --- $h,$sh,${binding.llConsole.height}")
            val layoutParams = binding.travelTransView.layoutParams
            // For a 2000 px scroll view, a 600 px console and dpToPx(110f) returning 330, the
            // transparent area becomes 2000 - 600 - 110 = 1290 px.
            layoutParams.height =
                (binding.travelScrollView.height - binding.llConsole.height - dpToPx(110f) / 3).toInt()
            binding.travelTransView.layoutParams = layoutParams
            binding.llBottomView.setShow(true)
        }
    }

    // tab栏
    private fun disableTabLayoutClickEvent() {
        // Relies on the TabLayout's first child being the LinearLayout that holds the tab views;
        // the cast throws otherwise.
        val tabStrip = binding.tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i)
            tabView?.isClickable = false
        }
    }

    private fun enableTabLayoutClickEvent() {
        val tabStrip = binding.tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i)
            tabView?.isClickable = true
        }
    }

    /** 预约倒计时 */
    private fun startTimer(time: Long) {
        // Counts down in 1000 ms steps, starting immediately. For 2500 the ticks send 2500, 1500
        // and 500, then -500 sends the timeout message, which repeats each second until the timer
        // is stopped or replaced.
        var countdown = time
        // Both timers share one field, so any start cancels whatever was running.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                val msg = Message()
                if (countdown <= 0) {
                    msg.what = MSG_BOOKING_TIMEOUT
                    msg.obj = countdown
                    handler.sendMessage(msg)
                } else {
                    msg.what = MSG_UPDATE_BOOK_TIME
                    msg.obj = countdown
                    handler.sendMessage(msg)
                    countdown -= 1000
                }
            }
        }, 0, 1000)
    }

    //停止
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /** 骑行时间 */
    private fun startRecordingTimer(recordingTime: Long) {
        // Counts up from the elapsed time: 60000 is shown first, then 61000, 62000 and so on, each
        // second.
        var countdown = recordingTime
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                val msg = Message()
                msg.what = MSG_UPDATE_USING_TIME
                msg.obj = countdown
                handler.sendMessage(msg)
                countdown += 1000
            }
        }, 0, 1000)
    }

    private fun stopRecordingTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /** 无订单时的界面 */
    private fun resetOrderView() {
        // The cached order is kept but its status is nulled, so the click handlers and marker code
        // treat it as having no order.
        orderInfo?.status = null
        binding.layoutHandleButton.tvSearchReturnPoint.setShow(true)
        stopTimer()
        binding.layoutBikeInfo.llBookingInProgress.setShow(false)
        binding.layoutBikeOrderInfo.root.setShow(false)
        binding.layoutBikeInUse.root.setShow(false)
        updateScanIcon()
        binding.llBikeHandle.setShow(false)
        binding.flCommButton.setShow(true)
        enableTabLayoutClickEvent()
        // The order marker is refreshed with the cleared status.
        updateOrderMarker()
        setScrollViewHeight()
    }

    private fun updateScanIcon() {
        val desc = binding.tvCommButton
        if (UserSession.isLogin) {
            // The scan icon is shown for every status except 3, where the button opens the order
            // details instead.
            if (orderInfo?.status != 3) {
                val drawable = desc.resources.getDrawable(R.drawable.ic_scan)
                drawable.setBounds(
                    0, 0, drawable.minimumWidth, drawable.minimumHeight
                )
                desc.setCompoundDrawables(drawable, null, null, null)
            } else {
                //锁车状态
                binding.tvCommButton.setCompoundDrawables(null, null, null, null)
            }
            desc.text = ""
        } else {
            desc.setCompoundDrawables(null, null, null, null)
            desc.text = ""
        }
    }

    /** 车辆或还车点加载完成 */
    private fun onBikesLoaded() {
        // The order marker is refreshed first, then all loading indicators end, the bike panel is
        // hidden when there is no order, and the other home data is refreshed when it is due.
        updateOrderMarker()
        bikeViewModel.zoom(aMap.cameraPosition.zoom)
        hideLoading()
        progressDialog.cancel()
        LoadingAnimator.hide(binding.loadingCircle, binding.loadingPoint)
        if (orderInfo?.status == null) {
            binding.layoutBikeInfo.root.setShow(false)
        }
        setScrollViewHeight()
        refreshHomeOtherData()
    }

    private fun updateOrderMarker() {
        bikeViewModel.updateOrderMarker(this, aMap, orderInfo, bikeTypes)
    }

    private fun switchReturnMode(isMapNavi: Boolean) {
        // With no type yet there is nothing to load, so only the loading UI is closed and mapNavi
        // keeps its value.
        if (bikeTypeUuid == null) {
            hideLoading()
            progressDialog.cancel()
            return
        }
        this.mapNavi = isMapNavi
        // Parking mode clears bike markers and polls parking points. Bike mode shows parking
        // points while return points are listed, otherwise bike markers.
        if (isMapNavi) {
            bikeViewModel.clearMarkers()
            loadParkingPoints(true)
            binding.layoutHandleButton.ivSwitch.setImageResource(R.drawable.ic_switch_park)
        } else {
            progressDialog.show()
            binding.layoutHandleButton.ivSwitch.setImageResource(R.drawable.ic_switch_bike)
            if (!locations.isNullOrEmpty()) {
                loadParkingPoints(false)
            } else {
                doLoadBikes(false)
            }
        }
    }

    //检查车辆是否在还车区
    private fun checkBikePosition() {
        // Without an order bike the retry dialog is shown instead.
        if (orderInfo?.bikeId.isNullOrEmpty()) {
            loadErrorDialog.setMessageText("")
            loadErrorDialog.show()
            return
        }
        val client = BleManager.getInstance()
        // With Bluetooth on, a new scan starts, but this check uses the results already stored in
        // scannedDevices.
        if (client.isBluetoothEnabled()) {
            progressDialog.show()
            BleManager.getInstance().scanDevices(this)
            // Results are attached only if the trailing timestamp is under 10000 ms old; for
            // example 4000 ms after a scan they are sent, and at 12000 ms the check goes without
            // them. The attached list still ends with that timestamp.
            if (!scannedDevices.isNullOrEmpty()) {
                // 扫描结果在10秒内有效
                if (System.currentTimeMillis() - scannedDevices!![scannedDevices!!.lastIndex].toLong() < 10000) {
                    reserveViewModel.checkPosition(
                        ReqCheckPositionData(
                            orderInfo?.bikeId!!, userLocationData.lat, userLocationData.lng, scannedDevices
                        )
                    )
                    return
                }
            }
            reserveViewModel.checkPosition(
                ReqCheckPositionData(orderInfo?.bikeId!!, userLocationData.lat, userLocationData.lng)
            )
        } else {
            // With Bluetooth off, the dialog's button still runs the check without scan results.
            CommonAlertDialog(this).apply {
                setMessageText("打开蓝牙可以提高还车效率")
                setSingleButton("") { dialog ->
                    dialog.cancel()
                    progressDialog.show()
                    reserveViewModel.checkPosition(
                        ReqCheckPositionData(orderInfo?.bikeId!!, userLocationData.lat, userLocationData.lng)
                    )
                }
                show()
            }
        }
    }

    //路线规划
    private fun searchRouteResult() {
        // Calculates a walking route from the user to the current return point; the result arrives
        // in onWalkRouteSearched.
        val routeSearch = RouteSearch(this)
        // With no return points, the normal buttons are restored and loading ends.
        if (locations.isNullOrEmpty()) {
            binding.layoutHandleButton.root.setShow(true)
            binding.layoutNaviReturnRegion.root.setShow(false)
            hideLoading()
            progressDialog.cancel()
            showAlertDialog(null, "附近没有还车区", null)
            return
        }
        binding.layoutHandleButton.root.setShow(false)
        binding.layoutNaviReturnRegion.root.setShow(true)
        // The previous route is removed before a new one is calculated.
        walkRouteOverlay?.clearOverlays()
        val start = LatLonPoint(userLocationData.lat, userLocationData.lng)
        val end = LatLonPoint(
            locations!![currentPosition].lat, locations!![currentPosition].lng
        )
        val fromAndTo = RouteSearch.FromAndTo(start, end)
        routeSearch.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(fromAndTo))
        // 循环切换还车点
        currentPosition++
        if (currentPosition > locations!!.size - 1) {
            // Wraps to 0 after the last index: with three points the route targets go 0, 1, 2, 0
            // on each switch.
            currentPosition = 0
        }
        routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
                // Only rCode 1000 draws a route; any other code shows a failure toast.
                if (rCode == 1000) {
                    if (result?.paths != null) {
                        if (result.paths.size > 0) {
                            // Only the first path is drawn.
                            val walkPath: WalkPath = result.paths[0] ?: return
                            walkRouteOverlay = WalkRouteOverlay(
                                this@HomeActivity, aMap, walkPath, result.startPos, result.targetPos
                            )
                            // Bounds cover the start, the target and every point the overlay
                            // added, so the zoom shows the whole walk.
                            val boundsPoints = ArrayList<LatLng>()
                            boundsPoints.add(LatLng(result.startPos.latitude, result.startPos.longitude))
                            boundsPoints.add(LatLng(result.targetPos.latitude, result.targetPos.longitude))
                            val points = walkRouteOverlay?.addToMap()
                            points?.let { boundsPoints.addAll(it) }
                            if (boundsPoints.isNotEmpty()) {
                                MapHelper.zoomToBounds(aMap, boundsPoints)
                            }
                        } else if (result.paths == null) {
                            ToastUtils.show(this@HomeActivity, "")
                        }
                    } else {
                        ToastUtils.show(this@HomeActivity, "")
                    }
                } else {
                    ToastUtils.show(this@HomeActivity, "导航失败,附近没有可还车区域")
                }
                // Loading ends whatever the outcome.
                hideLoading()
                progressDialog.cancel()
            }

            override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {}

            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {}

            override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            // Request 1 comes from the return-fence search: the camera moves to the chosen point
            // and isMoveMap makes the camera listener reload parking points there. Missing
            // coordinates default to 0.0.
            if (requestCode == 1) {
                data.getBooleanExtra("isHaveFence", false)
                val lat = data.getDoubleExtra("lat", 0.0)
                val lng = data.getDoubleExtra("lng", 0.0)
                isMoveMap = true
                MapHelper.moveCameraTo(aMap, LatLng(lat, lng))
            } else if (resultCode == 257) {
                isStart = true
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first key-down of a back press counts. A second press within 2000 ms exits the
        // app: at 1500 ms it exits, at 2500 ms the toast shows again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            if (System.currentTimeMillis() - lastTime > 2000) {
                ToastUtils.show(this, "再按一次返回键退出")
                lastTime = System.currentTimeMillis()
            } else {
                AppManager.getInstance().exitApp(this)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** 公告、会员及骑行卡数据 */
    private fun refreshHomeOtherData() {
        // Nothing loads without an access token.
        if (UserSession.accessToken.isNotEmpty()) {
            // Notices reload when the token changed, were never loaded, or are more than 600000 ms
            // (10 minutes) old; the time and token are stored right after the request.
            if (lastAuthorization != UserSession.accessToken || UserSession.noticeTime == 0L || DateUtils.now() - UserSession.noticeTime > 600000) {
                messageViewModel.loadNotices()
                UserSession.noticeTime = DateUtils.now()
                lastAuthorization = UserSession.accessToken
            }
            // A logged-out user gets neither the VIP entry nor the ride-card shortcut.
            if (!UserSession.isLogin) {
                binding.layoutDrawer.llVip.setShow(false)
                binding.ivGoToRideCard.setShow(false)
                UserSession.homeOtherDataTime.compareTo(0L)
            } else if (lastOtherDataAuthorization != UserSession.accessToken || UserSession.homeOtherDataTime == 0L || DateUtils.now() - UserSession.homeOtherDataTime > 300000) {
                // VIP and ride-card data refresh under the same rules, but with a 300000 ms (5
                // minute) window.
                vipDetailsViewModel.loadVipDetails()
                rideCardViewModel.loadRideCards()
                UserSession.homeOtherDataTime = DateUtils.now()
                lastOtherDataAuthorization = UserSession.accessToken
            }
        }
    }

    /** 公告 */
    private fun setupBanner(bannerData: List<NoticeData>) {
        // The banner is tied to this activity's lifecycle through addBannerLifecycleObserver.
        bannerAdapter = NoticeBannerAdapter(ImageView.ScaleType.CENTER_CROP, bannerData)
        binding.banner.addBannerLifecycleObserver(this).setAdapter(bannerAdapter)
    }

    /** 版本更新 */
    private fun checkUpdate() {
        // An upgrade check runs only when none has been recorded or the last one is more than
        // 28800000 ms (8 hours) old, and only when a version code is available.
        if (UserSession.checkUpgradeTime == 0L || DateUtils.now() - UserSession.checkUpgradeTime > 28800000) {
            val versionCode = AppUtils.getVersionCode(this)
            if (versionCode != null) {
                appUpgradeViewModel.checkUpgrade(versionCode)
            }
        }
    }

    /**
     * What codes for the main-thread handler; timer tasks send them with the time in ms as obj.
     */
    companion object {
        private const val MSG_UPDATE_BOOK_TIME = 1000
        private const val MSG_BOOKING_TIMEOUT = 1001
        private const val MSG_UPDATE_USING_TIME = 2000
    }
}
