/*
 * Robolectric tests of the trips screens against the test backend held by BackendRule. The first
 * test logs in and rides a bike end to end through the API service. It then walks from the trip
 * list to the trip details, checks the map framing and the help and complaint links, and ends on
 * the order details and their costs. The ride must be finished through the API before
 * MyTripActivity is launched, because the list is expected to hold exactly that one trip. The
 * second test logs in a rider with no trips and expects the empty-result toast.
 */
package com.fentera.travelclient.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.home.ui.complaint.ComplaintSummitActivity
import com.fentera.travelclient.home.ui.customer_service.FaultReportingActivity
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.mine.ui.MyTripDetailsActivity
import com.fentera.travelclient.wallet.ui.OrderDetailsActivity
import com.fentera.travelclient.target
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.text
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    @get:Rule
    val backend = BackendRule()

    /** The rider takes the nearest bike from where it stands to the library return point and returns it. */
    private fun ride(): String {
        // Rent, position check and return must run in this order. Each blockingFirst waits for the
        // reply, so the next call sees the server state the previous one left. The position check
        // places the bike at 30.5305, 114.3605 just before the return.
        val api = ApiClient.getService()
        // Takes the first bike that the nearby search lists for campus-east at 30.53, 114.36,
        // passing the two nulls as they stand. The !! calls fail the test at once if the list is
        // empty or its first entry has no bike.
        val bike = api.getNearbyBikes("campus-east", "bt-bike", 30.53, 114.36, null, null).blockingFirst().data!!.first().bikeDO!!
        api.rentBike(bike.uuid!!, 30.53, 114.36).blockingFirst()
        api.checkBikePosition(ReqCheckPositionData(bike.uuid!!, 30.5305, 114.3605)).blockingFirst()
        api.returnBike(bike.uuid!!, "RETURN").blockingFirst()
        // The bike code is returned so the test can compare it with what the details screens show.
        return bike.bikeCode!!
    }

    @Test
    fun finishedRideShowsInTripsWithItsRouteAndCosts() {
        backend.login()
        val code = ride()
        val trips = launch<MyTripActivity>()
        val list = trips.find<RecyclerView>(R.id.rvMyTrip)
        // Waits on the main looper until the list holds exactly one row, the ride just made.
        awaitMain { list.adapter!!.itemCount == 1 }
        list.tap(0)
        // trips.next() is the intent the tap started, and launching it builds the details screen
        // the way the app would.
        val trip = launch<MyTripDetailsActivity>(trips.next())
        assertEquals(code, trip.text(R.id.tvBikeCode))
        // the track, from where the bike stood to the return point, is drawn and framed
        val camera = { trip.find<MapView>(R.id.mapView).map.cameraPosition.target }
        // The framed centre must lie within 2e-4 degrees of 30.5303, 114.3604. The start point
        // 30.53, 114.36 misses this by 3e-4 and 4e-4, so a camera left on the start point fails
        // and only a view framing the whole track passes.
        awaitMain { abs(camera().latitude - 30.5303) < 2e-4 && abs(camera().longitude - 114.3604) < 2e-4 }

        trip.find<TextView>(R.id.tvFailReport).performClick()
        // next() and target() give the class the click started, without building that screen.
        assertEquals(FaultReportingActivity::class.java.name, trip.next().target())
        trip.find<TextView>(R.id.tvServiceCenter).performClick()
        assertEquals(ServiceCenterActivity::class.java.name, trip.next().target())
        trip.find<TextView>(R.id.tvComplaint).performClick()
        val complaint = trip.next()
        assertEquals(ComplaintSummitActivity::class.java.name, complaint.component!!.className)
        // The complaint intent carries the trip as a serialized MyTripData under the key
        // MyTripData. Its uuid is kept to check that the order details link uses the same id.
        val uuid = (complaint.getSerializableExtra("MyTripData") as MyTripData).uuid

        trip.find<TextView>(R.id.tvDetails).performClick()
        val order = trip.next()
        // The order details link passes that same trip uuid as orderId.
        assertEquals(uuid, order.getStringExtra("orderId"))
        val details = launch<OrderDetailsActivity>(order)
        val bike = details.find<TextView>(R.id.tvBikeCode)
        // The bike code arrives asynchronously, so the assertions wait until the label is filled.
        awaitMain { bike.text.isNotEmpty() }
        assertEquals("车辆编号：$code", bike.text.toString())
        // The single ride is expected to cost 1 yuan and to produce exactly one cost line.
        assertEquals("1元", details.text(R.id.tvTotalCost))
        assertEquals(1, details.find<RecyclerView>(R.id.rvCostDetails).adapter!!.itemCount)
    }

    @Test
    fun riderWithoutTripsIsToldSo() {
        // This phone number logs in a rider with no trips, so the list comes back empty and the
        // no-results toast is expected.
        backend.login("13900000007")
        launch<MyTripActivity>()
        awaitMain { ShadowToast.getTextOfLatestToast() == "没有找到结果！" }
    }
}
