/*
 * Turns a scanned code into a bike lookup and then an unlock request, gated on having a location.
 * onCreate seeds the coordinates from the intent and starts location updates, and the map
 * observers then overwrite them or record locationError. Each accepted scan pauses scanning and
 * either queries the bike or shows the location error. Bike details open confirmDialog, whose
 * confirm button sends the unlock. Success flags the session and opens HomeActivity, while
 * failures show knowDialog or rechargeDialog.
 */
package com.fentera.travelclient.scan

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.fentera.travelclient.common.switchmap.BikeViewModel
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.map.MapViewModel
import com.fentera.travelclient.wallet.ui.RechargeActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.FenceTipsDialog
import com.fentera.travelclient.widget.LoadingDialog
import com.fentera.travelclient.widget.UseBikeDialog
import org.jetbrains.anko.startActivity

class ScanToGetBikeDetailsActivity : BaseScanActivity() {

    private lateinit var mapViewModel: MapViewModel
    private lateinit var bikeViewModel: BikeViewModel

    /**
     * A null latitude, or one of 0.0, counts as no fix, and onScanResult ignores scans in that
     * state unless locationError is set.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var locationError: String? = null
    /**
     * Set only by the bikeDetails observer and read with !! in the confirm handler, so unlocking
     * relies on a details response having arrived first.
     */
    private var bikeUuid: String? = null


    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply { setMessage("加载中...") }
    }

    private val confirmDialog: UseBikeDialog by lazy {
        UseBikeDialog(this).apply {
            setOnSureListener(object : UseBikeDialog.OnSureListener {
                override fun onSure(dialog: UseBikeDialog) {
                    // Same rule as onScanResult: a set locationError blocks unlocking and its text
                    // is shown instead.
                    if (locationError != null) {
                        knowDialog.setMessageText(locationError!!)
                        knowDialog.show()
                    } else {
                        dialog.cancel()
                        showLoadingDialog(null)
                        // With locationError null, the coordinates are non-null here. Only the
                        // error observer nulls them, and it sets locationError at the same time.
                        bikeViewModel.unlockBike(bikeUuid!!, latitude!!, longitude!!)
                    }
                }
            })
            setOnCancelListener(object : UseBikeDialog.OnCancelListener {
                override fun onCancel(dialog: UseBikeDialog) {
                    dialog.cancel()
                    resumeScan()
                }
            })
        }
    }
    private val alertDialog: FenceTipsDialog by lazy { FenceTipsDialog(this) }
    /**
     * Its single button closes the dialog and resumes scanning, which is the way back to scanning
     * after a location error, a query failure or an ordinary unlock failure.
     */
    private val knowDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleButton("我知道了") {
                it.cancel()
                resumeScan()
            }
        }
    }
    /**
     * The positive button only opens RechargeActivity and does not call resumeScan.
     */
    private val rechargeDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this).apply {
            setPositiveButton("去充值") {
                startActivity<RechargeActivity>()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bikeViewModel = ViewModelProvider(this)[BikeViewModel::class.java]
        mapViewModel = ViewModelProvider(this)[MapViewModel::class.java]

        observeViewModels()

        // Missing extras default to 0.0. Because of the check in onScanResult, scans are then
        // dropped until locationLiveData delivers a real fix.
        latitude = intent.getDoubleExtra("lat", 0.0)
        longitude = intent.getDoubleExtra("lng", 0.0)
        mapViewModel.startLocation(this)
    }

    override fun onResume() {
        super.onResume()
        Log.i("扫码界面", "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.i("扫码界面", "onPause")
    }

    override fun onScanResult(result: String) {
        // 是否获取到当前位置，没有获取到直接不处理
        if (locationError != null || latitude != null && latitude != 0.0) {
            showLoadingDialog(null)
            pauseScan()
            // A pending locationError replaces the bike query, and its text is shown in knowDialog
            // instead.
            if (locationError == null) {
                bikeViewModel.queryBikeByCode(latitude!!, longitude!!, result)
            } else {
                knowDialog.setMessageText(locationError!!)
                knowDialog.show()
                dismissLoadingDialog()
            }
        }
    }

    private fun observeViewModels() {
        // 观察当前位置
        mapViewModel.locationLiveData.observe(this) { latLng ->
            latitude = latLng.latitude
            longitude = latLng.longitude
            locationError = null
        }
        mapViewModel.errorLiveData.observe(this) { message ->
            latitude = null
            longitude = null
            locationError = message
        }

        // 观察查询的小车数据
        bikeViewModel.bikeDetails.observe(this) { body ->
            bikeUuid = body?.bikeUuid
            // Calling toString on a nullable value gives the text "null" when the body or that
            // field is null.
            confirmDialog.showBikeInfo(body?.bikeCode, body?.funcOverview.toString(), body?.bikePower.toString(), body?.bikeMileage.toString(), body?.testTime.toString())
            dismissLoadingDialog()
        }

        // 观察小车查询的异常
        bikeViewModel.bikeFailure.observe(this) { errorResponse ->
            dismissLoadingDialog()
            knowDialog.setMessageText(errorResponse?.errorMessage)
            knowDialog.show()
        }

        // 观察开锁的结果
        bikeViewModel.unlockSuccess.observe(this) {
            SessionFlags.reloadHome = true
            SessionFlags.leaveReturnMode = true
            startActivity<HomeActivity>()
        }
        bikeViewModel.unlockFailure.observe(this) {
            // Code -3001 selects the recharge prompt. Any other code, or a null response, falls
            // through to knowDialog with whatever message is present.
            when (it?.code) {
                -3001 -> {
                    rechargeDialog.setMessageText(it.errorMessage)
                    rechargeDialog.show()
                }
                else -> {
                    knowDialog.setMessageText(it?.errorMessage)
                    knowDialog.show()
                }
            }
            dismissLoadingDialog()
        }
    }

    private fun showLoadingDialog(message: String?) {
        // Skips showing a dialog on a finishing activity. A null message keeps the loading text
        // set when the dialog was created.
        if (!isFinishing) {
            if (message != null) {
                loadingDialog.setMessage(message)
            }
            if (!loadingDialog.isShowing) {
                loadingDialog.show()
            }
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // 停止定位
        mapViewModel.locationClient?.stopLocation()
    }

    companion object {
        /**
         * Writes the "lat" and "lng" extras that onCreate reads back as the initial coordinates.
         */
        fun start(activity: FragmentActivity, lat: Double, lng: Double) {
            val intent = Intent()
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            intent.setClass(activity, ScanToGetBikeDetailsActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
