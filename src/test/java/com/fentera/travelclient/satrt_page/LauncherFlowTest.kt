/*
 * Robolectric tests of the launch path. On first run WelcomeActivity shows the privacy dialog, and
 * agreeing starts FirstApplyActivity. Ticking and confirming there asks for permissions, and
 * granting them starts HomeActivity, whose map then gets bike markers from the test backend. Each
 * screen is launched from the intent the previous one started, so the steps must run in this
 * order. Once UserSession.isFirst is false, WelcomeActivity goes straight home with no dialog.
 */
package com.fentera.travelclient.satrt_page

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.CheckBox
import com.amap.api.maps.MapView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LauncherFlowTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun firstRunGoesThroughPrivacyAndFirstApplyToTheHomeMap() {
        val welcome = launch<WelcomeActivity>()
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<Button>(R.id.btAgree).performClick()
        val firstApplyIntent = welcome.started()!!
        assertEquals(FirstApplyActivity::class.java.name, firstApplyIntent.component!!.className)

        val firstApply = launch<FirstApplyActivity>(firstApplyIntent)
        firstApply.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        firstApply.findViewById<Button>(R.id.tvSure).performClick()
        val asked = shadowOf(firstApply).lastRequestedPermission
        // The permission request must include writing to external storage.
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Answers every requested permission as granted, which lets the page go on to home.
        firstApply.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val homeIntent = firstApply.started()!!
        assertEquals(HomeActivity::class.java.name, homeIntent.component!!.className)
        // Getting through first apply clears the first-run flag.
        assertFalse(UserSession.isFirst)

        val home = launch<HomeActivity>(homeIntent)
        val map = home.findViewById<MapView>(R.id.mapView).map
        // Markers appear only once the bikes have loaded, which shows that the map reached the
        // backend.
        awaitMain { map.mapScreenMarkers.isNotEmpty() }
    }

    @Test
    fun laterRunGoesStraightHome() {
        // Set before launch, so the welcome page takes the returning-rider path.
        UserSession.isFirst = false
        val welcome = launch<WelcomeActivity>()
        assertEquals(HomeActivity::class.java.name, welcome.started()!!.component!!.className)
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
