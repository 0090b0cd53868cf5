/*
 * Exercises the home screen end to end against the test backend, with small helpers on activities,
 * dialogs and the map view. The helpers wait on the main thread through awaitMain. view and text
 * throw if an id is missing, and dialog waits until the latest dialog is of the asked type and
 * showing. nextScreen waits for a started intent with a component, and tap pans the map before
 * sending a touch pair at its centre. The tests log in through BackendRule, or stay a guest,
 * launch HomeActivity and check bikes, fences, notices, the drawer, a restart after a language
 * switch, guest redirects and campus switching.
 */
package com.fentera.travelclient.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.database.FenceDatabase
import com.fentera.travelclient.common.enums.FenceType
import com.fentera.travelclient.common.switchmap.BikeViewModel
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.map.MapOverlayManager
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.mine.ui.VIPDetailsActivity
import com.fentera.travelclient.next
import com.fentera.travelclient.started
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The !! makes a missing id fail at once with an exception rather than as a null further on; the
 * same holds for the three helpers below.
 */
fun Activity.view(id: Int): View = findViewById<View>(id)!!
fun Activity.text(id: Int) = (view(id) as TextView).text.toString()
fun Dialog.view(id: Int): View = findViewById<View>(id)!!
fun Dialog.text(id: Int) = (view(id) as TextView).text.toString()
inline fun <reified D : Dialog> dialog(): D {
    // Both checks are needed: without isShowing, a dialog of type D that was already dismissed
    // would be returned.
    awaitMain { ShadowDialog.getLatestDialog() is D && ShadowDialog.getLatestDialog().isShowing }
    return ShadowDialog.getLatestDialog() as D
}

/** The next screen this one started (permission requests skipped), once it has. */
fun Activity.nextScreen(): Intent {
    var next: Intent? = null
    // started() is read again on each poll; an intent without a component, such as a permission
    // request, keeps the wait going.
    awaitMain { next = started(); next?.component != null }
    return next!!
}

val HomeActivity.mapView get() = findViewById<MapView>(R.id.mapView)!!
/**
 * Only markers whose object is a BikeData count, so other markers on the map never change the bike
 * count.
 */
fun MapView.bikes(): List<Marker> = map.mapScreenMarkers.filter { it.`object` is BikeData }
fun HomeActivity.awaitBikes(count: Int) = awaitMain { mapView.bikes().size == count }

/** A finger on the marker: the map is panned to it, then tapped just above its anchor. */
fun MapView.tap(marker: Marker) {
    // Centring the camera on the marker puts it at the view's centre, which is where the touch
    // lands.
    map.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
    awaitMain { true }
    val t = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Both events use t as down time and event time; y is height / 2 − 4 pixels.
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, width / 2f, height / 2f - 4, 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun riderSeesBikesFencesNoticesDrawerAndTheRide() {
        backend.login()
        // The unlock runs through the view model before the home screen exists, so the screen
        // opens with a ride under way.
        BikeViewModel().run { unlockSuccess.next { unlockBike("bike-100002", 30.53, 114.36) } }
        val home = launch<HomeActivity>()
        // the other bikes of the first type and the ridden one; the operation area and the cached fences
        home.awaitBikes(3)
        // f-east-op is the operation area, kept as an outline in MapOverlayManager.polylines.
        assertTrue(MapOverlayManager.polylines.containsKey("f-east-op"))
        // The fence cache is read back by id to confirm the type it stored.
        assertEquals(FenceType.normal_return.code, FenceDatabase.instance.findFenceById("f-east-lib")?.type)
        // the ride panel counts the time up and shows the cost
        awaitMain { home.view(R.id.layoutBikeInUse).isShown && home.text(R.id.tvBikeUseTime) > "00:00:01" }
        assertEquals("100002", home.text(R.id.tvInUseBikeCode))
        assertEquals("1", home.text(R.id.tvBikeUseCost))
        // the popup notice, read once; the banner
        val notice = dialog<NoticeDialog>()
        assertEquals("东门道路施工，请绕行并在指定区域还车", notice.text(R.id.tvNoticeContent))
        notice.view(R.id.ivClose).performClick()
        // Closing the notice records when it was read, so noticeTime is no longer zero.
        assertTrue(UserSession.noticeTime > 0)
        awaitMain { home.view(R.id.banner).isShown }
        // the drawer: masked phone, identified, VIP entry with its extras
        home.view(R.id.ivPerson).performClick()
        assertEquals("138****0001", home.text(R.id.tvUserPhone))
        assertEquals(home.getString(R.string.mine_identification), home.text(R.id.tvUserIsIdentification))
        awaitMain { home.view(R.id.llVip).visibility == View.VISIBLE }
        home.view(R.id.checkVip).performClick()
        val vip = home.nextScreen()
        assertEquals(VIPDetailsActivity::class.java.name, vip.component?.className)
        // 0 is the default when the extra is absent, so this check fails if vipType was never
        // passed.
        assertEquals(1, vip.getIntExtra("vipType", 0))
    }

    @Test
    fun homeRestartedByTheLanguageSwitchDrawsTheOperationOutlineAgain() {
        backend.login()
        // AMap's private overlay list is read by reflection, so the polylines are checked on the
        // map itself rather than through MapOverlayManager.
        val overlays = AMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }
        fun HomeActivity.outlines() = (overlays.get(mapView.map) as List<*>).filterIsInstance<Polyline>()
        val first = launch<HomeActivity>()
        awaitMain { first.outlines().isNotEmpty() }
        val settings = launch<SettingActivity>()
        settings.view(R.id.llSelectLanguage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val again = launch<HomeActivity>(settings.nextScreen())
        awaitMain { again.outlines().isNotEmpty() }
    }

    @Test
    fun guestIsSentToLogin() {
        val home = launch<HomeActivity>()
        // A guest still sees the bikes before any redirect.
        home.awaitBikes(3)
        // Each of these entries must start LoginActivity1, checked against the newest started
        // screen after every click.
        for (id in listOf(R.id.ivPerson, R.id.flCommButton, R.id.tvSearchReturnPoint, R.id.tvRideCard)) {
            home.view(id).performClick()
            assertEquals(LoginActivity1::class.java.name, home.nextScreen().component?.className)
        }
        home.mapView.tap(home.mapView.bikes()[0])
        assertEquals(LoginActivity1::class.java.name, home.nextScreen().component?.className)
    }

    @Test
    fun riderAtAnotherCampusSwitchesToIt() {
        backend.login()
        // Set before launch, so the first location fix already lies away from the bound campus.
        AMapLocationClient.setTestLocation(30.4900, 114.3500)
        val home = launch<HomeActivity>()
        val switch = dialog<CommonAlertDialog>()
        assertEquals("您的绑定区域与当前所在区域不一样，切换校区后可以正常使用", switch.text(R.id.tvNormalMessage))
        switch.view(R.id.tvSingleButton).performClick()
        // After the switch the map settles at two bikes.
        home.awaitBikes(2)
        assertEquals("campus-south", UserSession.campusId)
    }
}
