/*
 * Runs one bike action (unlock, lock or return, chosen by the "action" extra) as a blocking
 * screen: the request first goes to BikeViewModel, and its LiveData results decide whether the
 * screen closes or falls back to a Bluetooth write to the lock. initData sets the texts and
 * success message, installs the BleManager callbacks, then starts the progress timer and the
 * request. When bleRequest fires, startBleAction enables, connects or writes, and the BLE
 * callbacks feed lock data back into the view model. The fields connected, bleCommand and deviceId
 * are shared by the observers, the BLE callbacks and the bluetooth receiver. Every exit goes
 * through finishActivity, which toasts, stops the timer and finishes.
 */
package com.fentera.travelclient.home.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fentera.baselibrary.ble.BleManager
import com.fentera.baselibrary.ble.BleListener
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.PermissionUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.enums.BikeAction
import com.fentera.travelclient.home.viewmodel.BikeViewModel
import com.fentera.travelclient.widget.CommonAlertDialog

import java.util.Timer
import java.util.TimerTask

/**
 * 前台用车控制页
 */
class ControlBikeDialogActivity : BaseActivity() {

    /**
     * Created in initData, scoped to this activity; every observer and BLE callback routes through
     * it.
     */
    private lateinit var viewModel: BikeViewModel

    /**
     * Ticks every 500 ms; startProgressTimer replaces it with a new Timer and resetProgress
     * cancels it.
     */
    private var progressTimer: Timer? = null
    /**
     * Non-null only while registered: registerBluetoothReceiver returns early when it is set, and
     * onStop unregisters it and clears it.
     */
    private var bluetoothStateReceiver: BroadcastReceiver? = null

    private var bikeId: String? = null
    private var deviceId: String? = null
    /**
     * Compared against BikeAction names; it picks the texts, the request sent and the dialog
     * shown.
     */
    private var action: String? = null
    /**
     * Command taken from the last bleRequest that started BLE; startBleAction writes it once the
     * lock is reachable.
     */
    private var bleCommand: String? = null
    /**
     * Becomes true after the first command write; from then on a new bleRequest ends in failure,
     * and onDataReceived may query status.
     */
    private var connected = false

    /**
     * Built once and shared by lock and unlock; the message is set before each show. Cancel closes
     * the screen, OK asks the system to enable Bluetooth.
     */
    private val lockDialog: CommonAlertDialog by lazy {
        val dialog = CommonAlertDialog(this)
        dialog.setNegativeButton("取消") {
            it.cancel()
            finish()
        }
        dialog.setPositiveButton("确定") {
            it.cancel()
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // 17: request code for enabling bluetooth, handled in onActivityResult
            startActivityForResult(intent, 17)
        }
        dialog
    }

    /**
     * Toasted by finishActivity(true) when no message is passed; initData replaces it per action,
     * so an unknown action keeps this default.
     */
    private var successMessage: String? = "操作成功"
    private var failureMessage: String? = "操作失败"

    override fun getLayoutId(): Int = R.layout.activity_control_bike

    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProvider(this)[BikeViewModel::class.java]

        action = intent.getStringExtra("action")
        deviceId = intent.getStringExtra("deviceId")
        bikeId = intent.getStringExtra("bikeId")

        // Any action outside the three BikeAction names only gets a generic label and keeps the
        // default success message.
        when (action) {
            BikeAction.UNLOCK.name -> {
                findViewById<TextView>(R.id.tvAction).text = "正在开锁…"
                findViewById<TextView>(R.id.tvTitle1).text = "安全骑行、规范停车，还车须还到指定还车区域"
                findViewById<TextView>(R.id.tvTitle2).setShow(true)
                successMessage = "开锁成功"
            }
            BikeAction.LOCK.name -> {
                findViewById<TextView>(R.id.tvAction).text = "正在锁车…"
                findViewById<TextView>(R.id.tvTitle1).text = "临时锁车，车辆仍在计费中"
                findViewById<TextView>(R.id.tvTitle2).setShow(false)
                successMessage = "锁车成功"
            }
            BikeAction.RETURN.name -> {
                findViewById<TextView>(R.id.tvAction).text = "正在还车…"
                findViewById<TextView>(R.id.tvTitle1).text = "请规范停还，带好随身物品"
                findViewById<TextView>(R.id.tvTitle2).setShow(false)
                successMessage = "还车成功"
            }
            else -> findViewById<TextView>(R.id.tvAction).text = "操作中"
        }

        // Installed before the request starts, since the request can lead to a BLE connection.
        setupBluetoothCallbacks()
        requestAction()
    }

    /**
     * Returns true for the back key so its release is consumed; other keys take the default path.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyUp(keyCode, event)
    }

    override fun initView() {
        // Success toasts successMessage and closes; a completed return also sets
        // SessionFlags.reloadHome.
        viewModel.actionSucceeded.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                finishActivity(true)
                if (action == BikeAction.RETURN.name) {
                    SessionFlags.reloadHome = true
                }
            }
        })
        // Closes with the server's message; if that message is empty, nothing is toasted, because
        // success is false.
        viewModel.actionFailed.observe(this, object : Observer<ApiException> {
            override fun onChanged(t: ApiException) {
                finishActivity(false, t.errorMessage)
            }
        })
        // On API 23 and above both location permissions are required, and below that hasAll stays
        // true. Missing permission closes with a prompt. Not yet connected with the adapter ready
        // starts BLE with this command. Any other case closes silently.
        viewModel.bleRequest.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                var hasAll = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasAll = PermissionUtils.instance.hasAllPermissions(
                        this@ControlBikeDialogActivity,
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    )
                }
                if (!hasAll) {
                    finishActivity(false, "操作失败，请授权并开启定位后重试")
                } else if (!connected && BleManager.getInstance().isAdapterReady) {
                    bleCommand = t
                    startBleAction()
                } else {
                    finishActivity(false)
                }
            }
        })
        // Data the view model wants on the lock is forwarded unchanged.
        viewModel.bleWrite.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                writeToLock(t)
            }
        })
        // Toasts the error and closes with the same message.
        viewModel.toastError.observe(this, object : Observer<ApiException> {
            override fun onChanged(t: ApiException) {
                ToastUtils.show(this@ControlBikeDialogActivity, t.errorMessage)
                finishActivity(false, t.errorMessage)
            }
        })
        viewModel.connectFailure.observe(this, object : Observer<ApiException?> {
            override fun onChanged(t: ApiException?) {
                // The failure's data field carries the data to retry the write; null data skips the
                // retry.
                writeToLock(t?.data as String?)
            }
        })
        // The device is marked closed in BleManager, then startBleAction runs again for it.
        viewModel.disconnectEvent.observe(this, object : Observer<ApiException> {
            override fun onChanged(t: ApiException) {
                BleManager.getInstance().markClosed(deviceId)
                startBleAction()
            }
        })
        // A timeout closes silently: no message is passed and success is false.
        viewModel.timeout.observe(this, object : Observer<ApiException> {
            override fun onChanged(t: ApiException) {
                finishActivity(false)
            }
        })
    }

    /**
     * Unregister errors are printed and swallowed so onStop always completes.
     */
    override fun onStop() {
        super.onStop()
        if (bluetoothStateReceiver != null) {
            try {
                unregisterReceiver(bluetoothStateReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared so the next BLE action registers the receiver again.
            bluetoothStateReceiver = null
        }
    }

    /**
     * resultCode 0 is Activity.RESULT_CANCELED, so refusing to enable Bluetooth closes the screen.
     * Otherwise the timer restarts, and the receiver's STATE_ON branch does the connect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 17) {
            if (resultCode == 0) {
                finishActivity(false)
            } else {
                startProgressTimer()
            }
        }
    }

    /**
     * The explicit message wins. Without one, only success == true falls back to successMessage.
     * Examples: finishActivity(true) during UNLOCK toasts "开锁成功", finishActivity(false) toasts
     * nothing, finishActivity(false, "x") toasts "x". Progress is then set to 100 and the timer
     * cancelled before finish.
     */
    private fun finishActivity(success: Boolean? = null, message: String? = null) {
        var msg = message
        if (msg.isNullOrEmpty()) {
            msg = if (success != null && success) successMessage else null
        }
        if (!msg.isNullOrEmpty()) {
            ToastUtils.show(this, msg)
        }
        resetProgress(100)
        finish()
    }

    private fun setupBluetoothCallbacks() {
        BleManager.getInstance().setScanListener(object : BleListener.ScanCallback {
            override fun onScanStart() {
                Logger.instance.logError("搜索蓝牙中...")
            }

            override fun onDeviceFound(name: String?, mac: String?) {
                Logger.instance.logError("找到蓝牙(name：$name，mac：$mac)，连接中...")
            }

            // BleManager cancels the scan itself once the lock is found; a scan that runs out
            // without finding it, like a disconnect, closes without a toast.
            override fun onScanCancel() {}

            // A scan that ends closes the screen without a toast.
            override fun onScanStop() {
                finishActivity()
            }
        })
        BleManager.getInstance().setConnectionListener(object : BleListener.ConnectionListener {
            override fun onConnected() {
                Logger.instance.logError("蓝牙连接成功！！！")
            }

            // A dropped connection closes the screen without a toast.
            override fun onDisconnected() {
                Logger.instance.logError("蓝牙断开连接！！！")
                finishActivity()
            }
        })
        BleManager.getInstance().setDataListener(object : BleListener.DataListener {
            // All lock data is relayed with deviceId. For a deviceId without "8", once connected,
            // each message also triggers a status query.
            override fun onDataReceived(mac: String?, data: String?) {
                viewModel.relayLockMessage(data, deviceId)
                if (connected && !deviceId!!.contains("8")) {
                    Logger.instance.logError("检查其它车辆状态")
                    viewModel.queryStatus(bikeId, action!!)
                }
            }

            override fun onReady(mac: String?) {
                if (mac != null) {
                    // MACs containing "8" go straight to the BLE action; others get the public
                    // key written first.
                    if (mac.contains("8")) {
                        startBleAction()
                    } else {
                        viewModel.writePublicKey(bikeId)
                    }
                }
            }
        })
    }

    /**
     * The timer starts even when action is empty. In that case nothing is sent and the timer alone
     * ends the screen after about 50 seconds.
     */
    private fun requestAction() {
        startProgressTimer()
        if (!action.isNullOrEmpty()) {
            if (action == BikeAction.RETURN.name) {
                viewModel.returnBike(bikeId)
            } else {
                viewModel.sendAction(bikeId, action!!)
            }
        }
    }

    /**
     * Bluetooth off: LOCK and UNLOCK show lockDialog and stop the timer, while other actions show
     * nothing and the timer keeps running. A device marked closed, or a connected "8" device, gets
     * the command written at once. Anything else is connected first, and onReady continues from
     * there.
     */
    private fun startBleAction() {
        // Registered before the enabled check, so turning Bluetooth on from lockDialog reaches the
        // STATE_ON connect.
        registerBluetoothReceiver()
        if (!BleManager.getInstance().isBluetoothEnabled) {
            if (action == BikeAction.LOCK.name) {
                lockDialog.apply {
                    setMessageText("锁车失败，使用蓝牙重试")
                    show()
                }
                // Stops the timer while the dialog waits; onActivityResult restarts it.
                resetProgress(0)
            } else if (action == BikeAction.UNLOCK.name) {
                lockDialog.apply {
                    setMessageText("开锁失败，使用蓝牙重试")
                    show()
                }
                resetProgress(0)
            }
        } else if (BleManager.getInstance().isClosed(deviceId) ||
            (deviceId!!.contains("8") && BleManager.getInstance().isConnected(deviceId))
        ) {
            // Writes the command from bleRequest. connected then sends any later bleRequest to
            // finishActivity(false), and lets onDataReceived query status.
            writeToLock(bleCommand)
            connected = true
            if (deviceId!!.contains("8")) {
                Logger.instance.logError("检查小安车辆状态")
                viewModel.queryStatus(bikeId, action!!)
            }
        } else {
            BleManager.getInstance().connect(deviceId)
        }
    }

    private fun writeToLock(data: String?) {
        if (data != null) {
            // Written after a 100 ms delay; null data writes nothing.
            BleManager.getInstance().writeDelayed(deviceId, data, 100)
        }
    }

    /**
     * Registers at most once until onStop clears the field. Only ACTION_STATE_CHANGED is handled,
     * and only STATE_ON acts, by connecting to deviceId.
     */
    private fun registerBluetoothReceiver() {
        if (bluetoothStateReceiver != null) return
        bluetoothStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    when (state) {
                        BluetoothAdapter.STATE_ON -> BleManager.getInstance().connect(deviceId)
                        BluetoothAdapter.STATE_TURNING_ON -> Logger.instance.logError("蓝牙打开中...")
                        BluetoothAdapter.STATE_OFF -> Logger.instance.logError("蓝牙已经关闭")
                        else -> {}
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        registerReceiver(bluetoothStateReceiver, filter)
    }

    /**
     * A new Timer is needed each time because a cancelled java.util.Timer cannot schedule again.
     * progress is local, so every restart counts from 0. Ticks run on the timer thread and touch
     * views only through runOnUiThread.
     */
    private fun startProgressTimer() {
        progressTimer?.cancel()
        progressTimer = Timer()
        var progress = 0
        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The first tick runs at once and then every 500 ms, so tick 101 (progress
                        // 101) lands at 50,000 ms and closes the screen.
                        if (++progress > 100) {
                            finishActivity()
                        }
                        findViewById<ProgressBar>(R.id.progressBar).progress = progress
                    }
                })
            }
        }, 0L, 500L)
    }

    /**
     * The timer is cancelled and the bar set to status: 0 while lockDialog waits, 100 on finish.
     */
    private fun resetProgress(status: Int) {
        progressTimer?.cancel()
        findViewById<ProgressBar>(R.id.progressBar).progress = status
    }
}
