/*
 * Covers reserving a bike from the home map, navigating to it and cancelling, and checks that a
 * finished navigation screen can be collected. The first test logs in, taps the marker of bike
 * 100001, books it, then follows the booking panel, the navigation screen and the cancel button.
 * The second builds MapNaviActivity on its own, drives it through its whole lifecycle and forces
 * collections until the weak reference clears.
 */
package com.fentera.travelclient.home

import android.content.Intent
import android.view.View
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.map.MapNaviActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ReserveTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun riderReservesABikeWalksToItAndCancels() {
        backend.login()
        val home = launch<HomeActivity>()
        home.awaitBikes(3)
        // The marker is picked by bike code rather than by its place in the list.
        home.mapView.tap(home.mapView.bikes().first { (it.`object` as BikeData).bikeDO?.bikeCode == "100001" })
        awaitMain { home.view(R.id.tvBooking).isShown }
        home.view(R.id.tvBooking).performClick()
        // the bike is held: its code and the time left to reach it
        awaitMain { home.view(R.id.llBookingInProgress).isShown && home.text(R.id.tvBookingTime).matches(Regex("14:[0-5]\\d")) }
        awaitMain { home.text(R.id.tvBikeInfoTypeNameOrCode) == "100001" }
        // walking there with the navigator
        awaitMain { home.mapView.findViewById<View>(R.id.ivSelectedMarkerNavigation) != null }
        home.mapView.findViewById<View>(R.id.ivSelectedMarkerNavigation)!!.performClick()
        val navi = launch<MapNaviActivity>(home.nextScreen())
        awaitMain { navi.view(R.id.naviView).visibility == View.VISIBLE }
        // cancelled: the panel goes and the bike is free again
        home.view(R.id.ivCancelBooking).performClick()
        awaitMain { !home.view(R.id.layoutBikeInfo).isShown }
        // Three bikes again, with the reserved one back among them.
        home.awaitBikes(3)
    }

    @Test
    fun aClosedNavigationScreenIsLetGo() {
        val closed = walkThereThenBack()
        // Each poll forces a collection, for at most 5,000, until nothing holds the destroyed
        // screen.
        awaitMain(5_000) { System.gc(); closed.get() == null }
    }

    /** Navigates to a bike 150 m away, then goes back; gives the closed screen. */
    private fun walkThereThenBack(): WeakReference<MapNaviActivity> {
        // The end point is 0.0013° of latitude north of the start, about 145 m, which is the 150 m
        // of the comment above.
        val screen = Robolectric.buildActivity(MapNaviActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MapNaviActivity::class.java)
            .putExtra("startLat", 30.53).putExtra("startLng", 114.36).putExtra("endLat", 30.5313).putExtra("endLng", 114.36)).setup()
        awaitMain { screen.get().view(R.id.naviView).visibility == View.VISIBLE }
        screen.get().finish()
        // After finish and full teardown, only the WeakReference should still point at the
        // activity.
        screen.pause().stop().destroy()
        return WeakReference(screen.get())
    }
}
