/*
 * Drives bike control end to end under Robolectric against a local BackendServer. Each test logs
 * in and rents a bike. It then either works through HomeActivity's lock and return buttons or
 * opens ControlBikeDialogActivity directly with an action, a bike id and a device id. The
 * Bluetooth adapter state, the test location and whether the lock is registered with NearbyDevice
 * set up each case. Results are read from the latest toast and from the bytes the lock received.
 */
package com.fentera.travelclient.home

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.home.ui.BikeCostDetailsActivity
import com.fentera.travelclient.home.ui.ControlBikeDialogActivity
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.inuker.bluetooth.library.NearbyDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BikeControlTest {
    @get:Rule val backend = BackendRule()
    /**
     * The lock is removed after every test, so it never stays in range for the next one.
     */
    private val lock = NearbyDevice("JDY1E2000000002", "C0:00:00:00:00:02", null)

    /** The control screen as the home's unlock button starts it, with Bluetooth on or off. */
    private fun control(action: String, bike: String, deviceId: String, bluetooth: Boolean): ControlBikeDialogActivity {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth)
        // BLE support is switched on in every case, so only the adapter's enabled state differs
        // between tests.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        return launch(Intent(RuntimeEnvironment.getApplication(), ControlBikeDialogActivity::class.java)
            .putExtra("action", action).putExtra("bikeId", bike).putExtra("deviceId", deviceId))
    }

    @After
    fun lockOutOfRange() = NearbyDevice.remove(lock.address)

    @Test
    fun lockThenReturnOverTheNetworkOpensTheCost() {
        backend.login()
        rent("bike-100001")
        AMapLocationClient.setTestLocation(30.5305, 114.3605) // in the library's return area
        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeScreen.get()
        // The lock button only shows once the home screen has loaded the rental.
        awaitMain { home.findViewById<View>(R.id.flBikeHandleLock)!!.isShown }
        alertAfter { home.tap(R.id.flBikeHandleLock) }.tap(R.id.tvPositive)
        // Robolectric records the start request without running it, so the test launches the
        // screen from the intent the home screen sent.
        val lockScreen = launch<ControlBikeDialogActivity>(home.nextScreen())
        awaitMain { lockScreen.isFinishing }
        assertEquals("锁车成功", ShadowToast.getTextOfLatestToast())

        // With Bluetooth off, the return first shows an alert whose single button continues
        // without Bluetooth, and the next alert confirms that the user is in the return area.
        val noBluetooth = alertAfter { home.tap(R.id.flBikeHandleReturn) }
        val inArea = alertAfter { noBluetooth.tap(R.id.tvSingleButton) } // go on without Bluetooth
        assertTrue(inArea.text(R.id.tvNormalMessage).startsWith("您已到达还车区内"))
        inArea.tap(R.id.tvSingleButton)
        val giveBack = home.nextScreen()
        assertEquals("1B1000000001", giveBack.getStringExtra("deviceId")) // for the Bluetooth path, were the lock offline
        val returnScreen = launch<ControlBikeDialogActivity>(giveBack)
        awaitMain { returnScreen.isFinishing }
        assertEquals("还车成功", ShadowToast.getTextOfLatestToast())
        homeScreen.pause().resume()
        awaitMain { home.findViewById<View>(R.id.layoutBikeOrderInfo)!!.isShown }
        home.tap(R.id.flCommButton)
        assertEquals(BikeCostDetailsActivity::class.java.name, home.nextScreen().component!!.className)
    }

    @Test
    fun unlockOverBluetoothHandsTheLockItsKeyThenTheCommand() {
        backend.login()
        rent("bike-200002") // its lock is out of network reach
        NearbyDevice.add(lock)
        val screen = control("UNLOCK", "bike-200002", "1E2000000002", true)
        awaitClock { screen.isFinishing }
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast())
        // The lock's writes are joined and split on CRLF. The piece after the final CRLF is
        // dropped, and only each command's first word is compared, so any arguments after a space
        // may vary.
        val written = lock.received.joinToString("") { String(it) }.split("\r\n")
        assertEquals(listOf("*KEY", "*UNLOCK", "*END"), written.dropLast(1).map { it.substringBefore(" ") })
    }

    @Test
    fun aReturnOutsideEveryReturnAreaIsRefused() {
        backend.login()
        rent("bike-100001")
        // Bluetooth is off and the location is left at BackendRule's default, which the test
        // expects to lie outside every return area.
        val screen = control("RETURN", "bike-100001", "1B1000000001", false)
        awaitMain { screen.isFinishing }
        assertEquals("当前位置不在还车区域内，请前往就近还车点还车", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withBluetoothOffAnOfflineLockOffersBluetoothThenCloses() {
        backend.login()
        rent("bike-200002")
        lateinit var screen: ControlBikeDialogActivity
        // The alert appears while the screen is still launching, so the launch runs inside
        // alertAfter and the screen is captured through a lateinit local.
        val offer = alertAfter { screen = control("UNLOCK", "bike-200002", "1E2000000002", false) }
        assertEquals("开锁失败，使用蓝牙重试", offer.text(R.id.tvNormalMessage))
        // The negative button closes the alert, after which the screen finishes by itself.
        offer.tap(R.id.tvNegative)
        assertFalse(offer.isShowing)
        awaitMain { screen.isFinishing }
    }
}
