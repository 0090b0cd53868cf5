/*
 * Follows a rider with a bike in use who searches return fences by name, picks one and then tries
 * to return outside every area. The search screen is launched from the intent the home screen
 * started. Its result is handed back through the shadow's receiveResult with that same request.
 * The last part reads the home's private walking-route overlay and its polylines by reflection to
 * check where the route ends.
 */
package com.fentera.travelclient.home

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.Polyline
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.switchmap.BikeViewModel
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.SearchReturnFenceActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.map.overlay.BaseRouteOverlay
import com.fentera.travelclient.next
import com.fentera.travelclient.widget.CommonAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReturnFenceTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun riderSearchesAReturnFenceAndWalksToTheNearest() {
        backend.login()
        // The unlock comes before launch so the ride panel and the return button are present.
        BikeViewModel().run { unlockSuccess.next { unlockBike("bike-100002", 30.53, 114.36) } }
        val home = launch<HomeActivity>()
        home.awaitBikes(3)
        awaitMain { home.view(R.id.layoutBikeInUse).isShown }
        // search by name; the picked fence is centred on the map
        home.view(R.id.tvSearchReturnPoint).performClick()
        val request = home.nextScreen()
        val search = launch<SearchReturnFenceActivity>(request)
        val list = search.view(R.id.rvLocation) as RecyclerView
        (search.view(R.id.etSearchReturnFence) as EditText).setText("图书馆")
        // A name search narrows the list to one row, whose detail text is checked.
        awaitMain { list.childCount == 1 && search.text(R.id.tvDetail) == "图书馆南广场" }
        // the plain fence's row, reused for the red-package fence, shows its marker
        (search.view(R.id.etSearchReturnFence) as EditText).setText("食堂")
        // The second search shows the same row holder again, and its type icon must be visible.
        awaitMain { list.childCount == 1 && search.text(R.id.tvDetail) == "第一食堂门口" }
        assertTrue(search.view(R.id.ivType).isShown)
        list.getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The result is delivered by hand, with the same request intent the home screen started.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
        // Waits until the camera centres on the chosen fence, latitude 30.529 to within 0.0001.
        awaitMain { Math.abs(home.mapView.map.cameraPosition.target.latitude - 30.529) < 1e-4 }
        // returning outside every return area offers the walking route to the nearest one
        home.view(R.id.flBikeHandleReturn).performClick()
        // The first alert is dismissed through its single button before the position alert
        // appears.
        dialog<CommonAlertDialog>().view(R.id.tvSingleButton).performClick()
        val outside = dialog<CommonAlertDialog>()
        assertEquals("当前位置不在还车区域内，请前往就近还车点还车", outside.text(R.id.tvNormalMessage))
        // tvNegative leads to the return-region navigation panel.
        outside.view(R.id.tvNegative).performClick()
        awaitMain { home.view(R.id.layoutNaviReturnRegion).isShown }
        val route = HomeActivity::class.java.getDeclaredField("walkRouteOverlay").apply { isAccessible = true }
        val lines = BaseRouteOverlay::class.java.getDeclaredField("polylines").apply { isAccessible = true }
        awaitMain { route.get(home) != null }
        @Suppress("UNCHECKED_CAST")
        val drawn = lines.get(route.get(home)) as List<Polyline>
        // Exactly one polyline is expected; its last point is the return point the route leads to,
        // (30.5305, 114.3605).
        val end = drawn.single().points.last()
        assertEquals(30.5305, end.latitude, 1e-6)
        assertEquals(114.3605, end.longitude, 1e-6)
    }
}
