/*
 * A Robolectric test of finding a bike from the home map. With camera permission granted, the scan
 * screen opens from the home button, and a scanned link shows the bike's dialog. A typed code is
 * then checked against the test backend: it is refused when unknown and leads to renting when
 * known. Each screen is launched from the intent the previous one started, and dialogs are fetched
 * as the latest of their type.
 */
package com.fentera.travelclient.scan

import android.Manifest
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.home.awaitBikes
import com.fentera.travelclient.home.dialog
import com.fentera.travelclient.home.nextScreen
import com.fentera.travelclient.home.text
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.UseBikeByInputBikeCodeActivity
import com.fentera.travelclient.home.view
import com.fentera.travelclient.launch
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.HowOpenLockDialog
import com.fentera.travelclient.widget.UseBikeDialog
import com.fentera.travelclient.widget.code_input_view.InputBikeCodeView
import com.huawei.hms.hmsscankit.RemoteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindBikeTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun riderScansThenTypesTheCodeAndRents() {
        backend.login()
        // Granted up front, so the scan screen can use the camera without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = launch<HomeActivity>()
        // Waits for three bikes on the map before the scan button is used.
        home.awaitBikes(3)
        home.view(R.id.flCommButton).performClick()
        val scan = launch<ScanToGetBikeDetailsActivity>(home.nextScreen())
        // how to open the lock, then a scanned code shows the bike
        scan.view(R.id.ivHowOpenLock).performClick()
        dialog<HowOpenLockDialog>().view(R.id.tvSingleButton).performClick()
        // The scanned link carries code 100001, which must open that bike's dialog showing 90%
        // power.
        assertTrue(RemoteView.deliverScanResult("https://bike.example/q?code=100001"))
        val found = dialog<UseBikeDialog>()
        assertEquals("No.100001", found.text(R.id.tvBikeCode))
        assertEquals("90%", found.text(R.id.tvPower))
        found.view(R.id.ivClose).performClick()
        // an unknown typed code is refused, the right one is rented
        scan.view(R.id.ivInputBikeCode).performClick()
        val input = launch<UseBikeByInputBikeCodeActivity>(scan.nextScreen())
        val code = input.findViewById<InputBikeCodeView>(R.id.inputBikeCodeView)!!
        // Seven digits make a full code and submit it. 1234567 is unknown to the backend, so an
        // alert refuses it.
        code.rootEditText.setText("1234567")
        val refused = dialog<CommonAlertDialog>()
        assertEquals("车辆编号不存在，请核对后重新输入", refused.text(R.id.tvNormalMessage))
        refused.view(R.id.tvSingleButton).performClick()
        code.rootEditText.setText("2000003")
        val bike = dialog<UseBikeDialog>()
        assertEquals("No.2000003", bike.text(R.id.tvBikeCode))
        // Confirming the rental returns the rider to HomeActivity.
        bike.view(R.id.tvSingleButton).performClick()
        assertEquals(HomeActivity::class.java.name, input.nextScreen().component?.className)
    }
}
