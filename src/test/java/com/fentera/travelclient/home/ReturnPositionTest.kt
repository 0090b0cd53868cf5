/*
 * Checks which alert a return request ends in, depending on where the rider stands: a fee area, a
 * discount area, or outside every area with a nearby beacon. returnAt sets the test location and
 * idles the main looper, then taps return. With Bluetooth off it first dismisses the Bluetooth
 * alert through its single button. All checks share one ride on bike 100001, so each alert is
 * cancelled before the next returnAt.
 */
package com.fentera.travelclient.home

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.inuker.bluetooth.library.NearbyDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReturnPositionTest {
    @get:Rule val backend = BackendRule()

    /** Taps return where the rider stands now (with Bluetooth off going on without it): the alert it ends in. */
    private fun HomeActivity.returnAt(lat: Double, lng: Double, bluetooth: Boolean = false): Dialog {
        AMapLocationClient.setTestLocation(lat, lng)
        // Lets work posted for the new location run before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        if (bluetooth) return alertAfter { tap(R.id.flBikeHandleReturn) }
        val noBluetooth = alertAfter { tap(R.id.flBikeHandleReturn) }
        return alertAfter { noBluetooth.tap(R.id.tvSingleButton) }
    }

    @Test
    fun theReturnAreaDecidesWhatTheRiderIsAsked() {
        backend.login()
        rent("bike-100001")
        val home = launch<HomeActivity>()
        awaitMain { home.findViewById<View>(R.id.flBikeHandleReturn)!!.isShown }

        val fee = home.returnAt(30.5320, 114.3650)
        assertEquals("您在收费还车区需要收取调度费\n是否重新定位", fee.text(R.id.tvNormalMessage))
        // Declining to relocate goes on to the alert with the fee amount.
        val withFee = alertAfter { fee.tap(R.id.tvNegative) }
        assertEquals("您在收费还车内\n还车需要加收2", withFee.text(R.id.tvNormalMessage))
        withFee.cancel()
        val discount = home.returnAt(30.5290, 114.3590)
        assertEquals("您在优惠还车区内\n还车即可减免0.5", discount.text(R.id.tvNormalMessage))
        discount.cancel()

        // Outside every return area; a beacon of the library's area is in range and seen by the scan the tap starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val beacon = NearbyDevice(null, "C0:00:00:00:00:0B", byteArrayOf(7, 0xFF.toByte(), 0xC0.toByte(), 0, 0x59, 0x4A, 0, 1))
        NearbyDevice.add(beacon)
        // With Bluetooth on there is no Bluetooth alert, and the tap also starts the scan that can
        // see the beacon.
        val outside = home.returnAt(30.5340, 114.3560, bluetooth = true)
        assertEquals("当前位置不在还车区域内，请前往就近还车点还车", outside.text(R.id.tvNormalMessage))
        // Six seconds of looper time lets the scan run and end before the position is checked
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val inside = alertAfter { outside.tap(R.id.tvPositive) } // check again, now with the scan's result
        assertTrue(inside.text(R.id.tvNormalMessage).startsWith("您已到达还车区内"))
        // The device list is static, so the beacon is removed and does not reach later tests.
        NearbyDevice.remove(beacon.address)
    }
}
