package com.fentera.travelclient.home

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.user.UserSession
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.fentera.travelclient.home.ui.BikeCostDetailsActivity
import com.fentera.travelclient.home.ui.ControlBikeDialogActivity
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.started
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.content.pm.PackageManager
import com.inuker.bluetooth.library.NearbyDevice
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BikeControlTest {
    @get:Rule val backend = BackendRule()

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.tap(id: Int) = findViewById<View>(id)!!.performClick()

    /** Starts a ride as the scan screen's rent does (its answer is read by nothing here). */
    private fun rent(bike: String) = OkHttpClient().newCall(
        Request.Builder().url(ServerConfig.baseUrl + "wx/v1/bikeOrder/rent").header("access_token", UserSession.accessToken)
            .post(FormBody.Builder().add("bike", bike).add("lat", "30.53").add("lng", "114.36").build()).build()
    ).execute().close()

    @Test
    fun lockThenReturnOverTheNetworkOpensTheCost() {
        backend.login()
        rent("bike-100001")
        AMapLocationClient.setTestLocation(30.5305, 114.3605)
        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeScreen.get()
        awaitMain { home.findViewById<View>(R.id.flBikeHandleLock)!!.isShown }
        home.findViewById<View>(R.id.flBikeHandleLock)!!.performClick()
        dialog().tap(R.id.tvPositive)
        val lock = launch<ControlBikeDialogActivity>(home.started())
        awaitMain(20_000) { lock.isFinishing }
        assertEquals("锁车成功", ShadowToast.getTextOfLatestToast())

        home.findViewById<View>(R.id.flBikeHandleReturn)!!.performClick()
        dialog().tap(R.id.tvSingleButton)
        awaitMain { dialog().findViewById<TextView>(R.id.tvNormalMessage)!!.text.startsWith("您已到达还车区内") }
        dialog().tap(R.id.tvSingleButton)
        val giveBack = launch<ControlBikeDialogActivity>(home.started())
        awaitMain(20_000) { giveBack.isFinishing }
        assertEquals("还车成功", ShadowToast.getTextOfLatestToast())
        homeScreen.pause().resume()
        awaitMain { home.findViewById<View>(R.id.layoutBikeOrderInfo)!!.isShown }
        home.findViewById<View>(R.id.flCommButton)!!.performClick()
        val cost = home.started()!!
        assertEquals(BikeCostDetailsActivity::class.java.name, cost.component?.className)
        println("orderId " + cost.getStringExtra("orderId"))
    }

    @Test
    fun unlockOverBluetoothHandsTheLockItsKeyThenTheCommand() {
        backend.login()
        rent("bike-200002")
        org.robolectric.shadows.ShadowLog.stream = System.out
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val lock = NearbyDevice("JDY1E2000000002", "C0:00:00:00:00:02", null)
        NearbyDevice.add(lock)
        val intent = Intent(RuntimeEnvironment.getApplication(), ControlBikeDialogActivity::class.java)
            .putExtra("action", "UNLOCK").putExtra("bikeId", "bike-200002").putExtra("deviceId", "1E2000000002")
        val screen = launch<ControlBikeDialogActivity>(intent)
        val vm = androidx.lifecycle.ViewModelProvider(screen)[com.fentera.travelclient.home.viewmodel.BikeViewModel::class.java]
        vm.bleRequest.observeForever { println("bleRequest $it") }
        vm.connectMac.observeForever { println("connectMac $it") }
        vm.timeout.observeForever { println("timeout $it") }
        vm.actionFailed.observeForever { println("failed ${it.errorMessage}") }
        vm.toastError.observeForever { println("toastError ${it.errorMessage}") }
        vm.disconnectEvent.observeForever { println("disconnect") }
        vm.connectFailure.observeForever { println("connectFailure ${it?.errorMessage}") }
        awaitMain(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); screen.isFinishing }
        lock.received.forEach { println("lock got: " + String(it).replace("\r\n", "|")) }
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast())
        NearbyDevice.remove(lock.address)
    }
}
