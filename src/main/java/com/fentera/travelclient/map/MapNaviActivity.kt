/*
 * Shows full-screen walking navigation between two points passed in the launching Intent. onCreate
 * forwards lifecycle calls to the AMapNaviView and reads four coordinates. If any coordinate is
 * zero, it shows a dialog whose button closes the screen; otherwise it gets the shared navigator,
 * registers listeners and requests a walking route. A successful route starts GPS navigation and
 * reveals the view, while an init or route failure is reported through the same dialog. The
 * listener is kept in a field so that onDestroy can stop navigation and detach the listener from
 * the shared navigator.
 */
package com.fentera.travelclient.map

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.widget.CommonAlertDialog

class MapNaviActivity : AppCompatActivity() {
    /**
     * These are nullable, but onCreate assigns all four from extras, using 0.0 when an extra is
     * absent, so they are non-null after it.
     */
    private var startLat: Double? = null
    private var startLng: Double? = null
    private var endLat: Double? = null
    private var endLng: Double? = null

    /**
     * Created lazily, so the dialog is built only when a failure first needs it; the one instance
     * serves every message, and its single button ends the activity.
     */
    private  val dialog : CommonAlertDialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleButton("我知道了"){
                finish()
            }
        }
    }

    /**
     * Assigned only when the coordinates pass the check, which is why it is lateinit and why
     * onDestroy checks isInitialized.
     */
    private lateinit var mapNavi: AMapNavi
    /**
     * Kept so that onDestroy removes exactly the listener this screen added.
     */
    private var naviListener: AMapNaviListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_navi)
        // Forwarded before the early return, so the view's later onResume, onPause and onDestroy
        // calls always follow its onCreate.
        findViewById<AMapNaviView>(R.id.naviView).onCreate(savedInstanceState)

        // A missing extra reads as 0.0, so an absent coordinate and a zero coordinate look the
        // same to the check below.
        startLat = intent.getDoubleExtra("startLat", 0.0)
        startLng = intent.getDoubleExtra("startLng", 0.0)
        endLat = intent.getDoubleExtra("endLat", 0.0)
        endLng = intent.getDoubleExtra("endLng", 0.0)

        // Any single zero aborts; for example, endLng = 0.0 with the other three set still shows
        // the failure dialog, and the return skips navigator setup, leaving mapNavi uninitialized.
        if (startLat == 0.0 || startLng == 0.0 ||endLat == 0.0 || endLng == 0.0) {
            dialog.setMessageText("获取位置失败")
            dialog.show()
            return
        }

        // getInstance supplies the application-wide navigator, and initNavi attaches this screen's
        // listeners to it before the route is requested.
        mapNavi = AMapNavi.getInstance(this).apply {
            initNavi()
        }


        // The !! assertions hold because the fields were just assigned from extras. The result of
        // the route calculation arrives later in onCalculateRouteSuccess or
        // onCalculateRouteFailure.
        mapNavi.calculateWalkRoute(
            NaviLatLng(startLat!!, startLng!!),
            NaviLatLng(endLat!!, endLng!!)
        )
    }

    override fun onResume() {
        super.onResume()
        findViewById<AMapNaviView>(R.id.naviView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AMapNaviView>(R.id.naviView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<AMapNaviView>(R.id.naviView).onDestroy()
        // The navigator is one per application: this screen's navigation and listener end with it.
        if (::mapNavi.isInitialized) {
            mapNavi.stopNavi()
            // The listener is removed by its stored reference; naviListener is set in initNavi,
            // which runs on the same path that initializes mapNavi.
            mapNavi.removeAMapNaviListener(naviListener)
        }
    }


    /**
     * Written as an extension on AMapNavi, so addAMapNaviListener resolves against the navigator
     * while dialog and findViewById still resolve against the activity.
     */
    private fun AMapNavi.initNavi() {
        // Only init failure and the route success and failure overloads that take an
        // AMapCalcRouteResult do any work; every other callback is empty.
        addAMapNaviListener(object : AMapNaviListener {
            override fun onInitNaviFailure() {
                dialog.setMessageText("初始化失败")
                dialog.show()
            }

            override fun onInitNaviSuccess() {

            }

            override fun onStartNavi(naviType: Int) {

            }

            override fun onTrafficStatusUpdate() {

            }

            override fun onLocationChange(location: AMapNaviLocation?) {

            }

            override fun onGetNavigationText(type: Int, text: String?) {

            }

            override fun onGetNavigationText(text: String?) {

            }

            override fun onEndEmulatorNavi() {

            }

            override fun onArriveDestination() {

            }

            override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
                // The error code and detail are logged, then the SDK's error description is shown;
                // the dialog button closes the screen, so nothing here retries the route.
                Logger.instance.logError("map navi : onCalculateRouteFailure" + "${result?.errorCode}_${result?.errorDetail}")
                dialog.setMessageText(result?.errorDescription)
                dialog.show()
            }

            override fun onReCalculateRouteForYaw() {

            }

            override fun onReCalculateRouteForTrafficJam() {

            }

            override fun onArrivedWayPoint(wayPointIndex: Int) {

            }

            override fun onGpsOpenStatus(enabled: Boolean) {

            }

            override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {

            }

            override fun onServiceAreaUpdate(infos: Array<out AMapServiceAreaInfo>?) {

            }

            override fun showCross(cross: AMapNaviCross?) {

            }

            override fun hideCross() {

            }

            override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, backgroundInfo: ByteArray?, recommendedInfo: ByteArray?) {

            }

            override fun showLaneInfo(laneInfo: AMapLaneInfo?) {

            }

            override fun hideLaneInfo() {

            }

            override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {
                Logger.instance.logError("map navi : onCalculateRouteSuccess_" + "${result?.errorCode}_${result?.errorDetail}")
                // Navigation starts only once a route exists, and the navi view is made visible
                // only at this point.
                mapNavi.startNavi(NaviType.GPS) // 这里根据实际需要传导航类型，一般传NaviType.GPS
                findViewById<AMapNaviView>(R.id.naviView).setShow(true)
            }

            override fun notifyParallelRoad(parallelRoadType: Int) {

            }

            override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {

            }

            override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {

            }

            override fun updateCameraInfo(infos: Array<out AMapNaviCameraInfo>?) {

            }

            override fun updateIntervalCameraInfo(
                startCamera: AMapNaviCameraInfo?,
                endCamera: AMapNaviCameraInfo?,
                status: Int
            ) {

            }

            override fun onPlayRing(type: Int) {

            }

            // The IntArray and Int route callbacks are left empty; route outcomes are handled by
            // the AMapCalcRouteResult overloads above.
            override fun onCalculateRouteSuccess(routeIds: IntArray?) {

            }

            override fun onCalculateRouteFailure(errorCode: Int) {

            }

            override fun onNaviRouteNotify(data: AMapNaviRouteNotifyData?) {

            }

            override fun onGpsSignalWeak(weak: Boolean) {

            }

            override fun showModeCross(modelCross: AMapModelCross?) {

            }

            override fun hideModeCross() {

            }

            override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {

            }

            override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {

            }

        }.also { naviListener = it })
        // 设置界面显示监听
        findViewById<AMapNaviView>(R.id.naviView).setAMapNaviViewListener(object : AMapNaviViewListener {
            override fun onNaviSetting() {

            }

            override fun onNaviCancel() {
                // Cancelling in the navi view closes the screen, and onDestroy then stops
                // navigation and removes the listener.
                finish()
            }

            override fun onNaviMapMode(mode: Int) {

            }

            override fun onNaviTurnClick() {

            }

            override fun onNextRoadClick() {

            }

            override fun onScanViewButtonClick() {
            }

            override fun onLockMap(locked: Boolean) {

            }

            override fun onNaviViewLoaded() {

            }

            override fun onMapTypeChanged(mapType: Int) {

            }

            override fun onNaviViewShowMode(showMode: Int) {

            }

            override fun onNaviBackClick(): Boolean {
                return false
            }

        })

    }


}
