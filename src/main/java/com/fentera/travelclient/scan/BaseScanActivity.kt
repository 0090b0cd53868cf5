/*
 * Abstract scanning screen built on the HMS Scan Kit RemoteView, which it places inside a centred
 * 280dp square and forwards every lifecycle callback to. The first decoded value of each result
 * goes to the subclass through onScanResult. initViews must create remoteView in onCreate before
 * setupListeners, updateLightLabel and the later lifecycle forwards use it. The camera permission
 * is requested last, and a denial opens a dialog that leads to the app's system settings.
 * Subclasses call pauseScan and resumeScan around their own dialogs.
 */
package com.fentera.travelclient.scan

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.fentera.travelclient.R
import com.fentera.travelclient.common.constant.RequestCodes
import com.fentera.travelclient.home.ui.UseBikeByInputBikeCodeActivity
import com.fentera.travelclient.intentAppSystemSetting
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.HowOpenLockDialog
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.umeng.analytics.MobclickAgent
import com.youth.banner.util.LogUtils
import org.jetbrains.anko.startActivityForResult

abstract class BaseScanActivity : AppCompatActivity() {

    /**
     * Assigned in initViews during onCreate, and every later access depends on that assignment
     * having happened first.
     */
    private lateinit var remoteView: RemoteView
    /**
     * A non-cancelable dialog built in initViews. Its positive button resumes continuous scanning
     * and its negative button finishes the activity.
     */
    private var dialog: AlertDialog? = null

    /**
     * Created on first access, which in this class happens only in onRequestPermissionsResult. Its
     * positive button closes it and opens the app settings page so the camera can be allowed
     * there.
     */
    private val permissionDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this).apply {
            setTitleText("需要相机权限")
            setMessageText("无法扫码，请在权限页面中允许相机权限")
            setNegativeListener { it.cancel() }
            setPositiveListener {
                it.cancel()
                intentAppSystemSetting()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initViews(savedInstanceState)
        setupListeners()
        // The request is asynchronous, so the RemoteView is already built and attached when the
        // permission result comes back.
        checkCameraPermission()
    }

    /**
     * Each lifecycle override passes the same event to remoteView so the camera preview starts,
     * pauses and releases together with the activity.
     */
    override fun onStart() {
        super.onStart()
        remoteView.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView.onResume()
        LogUtils.i("BaseScanActivity: onResume")
    }

    override fun onPause() {
        super.onPause()
        remoteView.onPause()
        LogUtils.i("BaseScanActivity: onPause")
    }

    override fun onStop() {
        super.onStop()
        remoteView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves like the Back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_comm)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)


        // 获取屏幕密度
        val density = resources.displayMetrics.density
        // 屏幕宽度（像素）
        val width = resources.displayMetrics.widthPixels
        // 屏幕高度（像素）
        val height = resources.displayMetrics.heightPixels
        // 设置扫描框
        val rect = Rect()
        // The scan box is a 280dp square centred on the screen. For example, with density 3.0 and
        // a 1080x2340 screen the side is 840px, so left is 120, right 960, top 750 and bottom
        // 1590.
        rect.left = width / 2 - (280 * density).toInt() / 2
        rect.right = width / 2 + (280 * density).toInt() / 2
        rect.top = height / 2 - (280 * density).toInt() / 2
        rect.bottom = height / 2 + (280 * density).toInt() / 2

        // The rect becomes the RemoteView's bounding box, the region it scans within.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).build()
        // The saved state is passed to the RemoteView before it is added to the layout.
        remoteView.onCreate(savedInstanceState)
        // 设置布局
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.frameLayout).addView(remoteView, params)

        dialog = AlertDialog.Builder(this).setCancelable(false).setTitle("")
            .setPositiveButton("") { dialog, _ ->
                dialog.cancel()
                remoteView.resumeContinuouslyScan()
            }
            .setNegativeButton(
                ""
            ) { _, _ ->
                finish()
            }.create()

        // Sets the light label from the current light state before any toggle happens.
        updateLightLabel()
    }

    private fun setupListeners() {
        // Only the first code in the result array is used. A null or empty array passes an empty
        // string to onScanResult.
        remoteView.setOnResultCallback { result: Array<HmsScan>? ->
            val showResult = if (result != null && result.isNotEmpty()) {
                result[0].showResult
            } else ""
            onScanResult(showResult)
        }

        findViewById<TextView>(R.id.ivInputBikeCode).setOnClickListener {
            MobclickAgent.onEvent(this,"clike_use_bike_by_code")
            // The manual bike-code screen starts for a result under RequestCodes.bikeScanCode.
            startActivityForResult<UseBikeByInputBikeCodeActivity>(RequestCodes.bikeScanCode)
        }

        findViewById<LinearLayout>(R.id.llSwitchLight).setOnClickListener {
            remoteView.switchLight()
            // The label is read back from lightStatus after switchLight, so it follows the actual
            // light state.
            updateLightLabel()
        }

        findViewById<ImageView>(R.id.ivHowOpenLock).setOnClickListener {
            // Scanning stays paused while the help dialog is open and resumes only when its
            // listener closes it.
            pauseScan()
            HowOpenLockDialog(this).apply {
                setListener {
                    it.cancel()
                    resumeScan()
                }
                show()
            }
        }
    }

    private fun updateLightLabel() {
        when {
            // The two branches cover the true and false values of lightStatus, so the label is
            // always set.
            remoteView.lightStatus -> findViewById<TextView>(R.id.tvLight).text = ""
            !remoteView.lightStatus -> findViewById<TextView>(R.id.tvLight).text = ""
        }
    }

    protected fun resumeScan() {
        remoteView.resumeContinuouslyScan()
    }

    protected fun pauseScan() {
        remoteView.pauseContinuouslyScan()
    }


    /**
     * 扫码结果回调
     */
    protected abstract fun onScanResult(result: String)

    /**
     * Code 1 matches checkCameraPermission, and only the first result is read because only CAMERA
     * is requested. A grant closes the settings dialog, and a denial shows it unless it is already
     * showing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog.cancel()
                } else {
                    if (!permissionDialog.isShowing) {
                        permissionDialog.show()
                    }
                }
            }
        }
    }

    private fun checkCameraPermission() {
        // 检查版本是否大于M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否拥有指定的所有权限
            val cameraPermission = ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
            // When the camera is already granted, or the API level is below 23, nothing is
            // requested and scanning goes ahead.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
            }
        }
    }
}
