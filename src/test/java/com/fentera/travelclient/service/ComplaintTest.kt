/*
 * Robolectric tests of the complaint screens against the test backend. The first test submits a
 * complaint with one photo about a trip picked from the trips list. The second pages through the
 * complaint list and opens details either from the list or from a message. The third checks the
 * refusals for blank content and for an unknown complaint. details() launches
 * ComplainDetailsActivity and waits for its content, because the text arrives from the server
 * after launch.
 */
package com.fentera.travelclient.service

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.data_request.ReqAddComplaintData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.home.ui.complaint.ComplainDetailsActivity
import com.fentera.travelclient.home.ui.complaint.ComplaintListActivity
import com.fentera.travelclient.home.ui.complaint.ComplaintSummitActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    @get:Rule
    val backend = BackendRule()

    private fun details(intent: Intent): ComplainDetailsActivity {
        val d = launch<ComplainDetailsActivity>(intent)
        awaitMain { d.findViewById<TextView>(R.id.tvComplaintContent).text.isNotEmpty() }
        return d
    }

    @Test
    fun aComplaintAboutAPickedTripWithAPhotoOpensItsDetails() {
        backend.login()
        // Uploads are allowed so the photo can be sent with the complaint.
        backend.allowUploads()
        // a ride on bike 100001, returned in the library fence
        val api = ApiClient.getService()
        // The ride must be finished before the complaint screen opens, so the trips list has a
        // trip to pick.
        api.rentBike("bike-100001", 30.5301, 114.3602).blockingFirst()
        api.checkBikePosition(ReqCheckPositionData("bike-100001", 30.5305, 114.3605)).blockingFirst()
        api.returnBike("bike-100001", "RETURN").blockingFirst()

        val a = launch<ComplaintSummitActivity>()
        a.findViewById<View>(R.id.tvSwitchOrder).performClick()
        val pick = a.started()!!
        // The picker is MyTripActivity opened with isSwitchOrder true. With that extra, a tap
        // finishes the list and returns the trip as its result.
        assertTrue(pick.getBooleanExtra("isSwitchOrder", false))
        val trips = Robolectric.buildActivity(MyTripActivity::class.java, pick).setup().get()
        val list = trips.findViewById<RecyclerView>(R.id.rvMyTrip)
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(trips.isFinishing)
        // The list's result is fed back to the complaint screen by hand, and the screen then shows
        // the picked bike code.
        shadowOf(a).receiveResult(pick, shadowOf(trips).resultCode, shadowOf(trips).resultIntent)
        assertEquals("100001", a.findViewById<TextView>(R.id.tvBikeCode).text.toString())

        // Exactly one photo is added here, and the details screen must later list one picture.
        a.pickPhoto(R.id.ivAddPic)
        a.findViewById<EditText>(R.id.etContent).setText("还车后仍在计费")
        a.findViewById<View>(R.id.btSummit).performClick()
        // Submitting closes this screen and starts the details of the new complaint.
        awaitMain { a.isFinishing }
        val shown = a.started()!!
        assertEquals(ComplainDetailsActivity::class.java.name, shown.component!!.className)
        val d = details(shown)
        assertEquals("还车后仍在计费", d.findViewById<TextView>(R.id.tvComplaintContent).text.toString())
        assertEquals(1, d.findViewById<RecyclerView>(R.id.rvPic).adapter!!.itemCount)
    }

    @Test
    fun theListPagesByTwentyAndOpensDetailsAsAMessageDoes() {
        backend.login()
        val api = ApiClient.getService()
        // Adds 21 complaints through the API, one more than a page of 20, and keeps their uuids in
        // creation order.
        val uuids = (1..21).map { api.addComplaint(ReqAddComplaintData("投诉$it", null, null)).blockingFirst().data!! }

        val a = launch<ComplaintListActivity>()
        val list = a.findViewById<RecyclerView>(R.id.rvComplaintRecord)
        // The first page holds 20 rows, and scrolling to the last of them loads the 21st.
        awaitMain { list.adapter!!.itemCount == 20 }
        list.scrollToPosition(19)
        awaitMain { list.adapter!!.itemCount == 21 }
        list.scrollToPosition(0)
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = a.started()!!
        // The top row must be the newest complaint, the 21st created.
        assertEquals(uuids.last(), open.getStringExtra("uuid"))
        assertEquals("投诉21", details(open).findViewById<TextView>(R.id.tvComplaintContent).text.toString())

        // A message opens the details directly, passing the uuid with isMessage true instead of
        // going through the list.
        val message = Intent().putExtra("uuid", uuids.first()).putExtra("isMessage", true)
        assertEquals("投诉1", details(message).findViewById<TextView>(R.id.tvComplaintContent).text.toString())
    }

    @Test
    fun anEmptyComplaintIsRefusedAndAnUnknownOneClosesItsDetails() {
        backend.login()
        val a = launch<ComplaintSummitActivity>()
        // Content made only of spaces counts as empty, so the click shows exactly one toast.
        a.findViewById<EditText>(R.id.etContent).setText("  ")
        val toasts = ShadowToast.shownToastCount()
        a.findViewById<View>(R.id.btSummit).performClick()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        val d = launch<ComplainDetailsActivity>(Intent().putExtra("uuid", "complain-none"))
        // An unknown uuid brings up the record-not-found alert, and confirming it closes the
        // details screen.
        awaitMain { alert() != null }
        assertEquals("记录不存在", alert()!!.text(R.id.tvNormalMessage))
        alert()!!.findViewById<View>(R.id.tvSingleButton).performClick()
        assertTrue(d.isFinishing)
    }
}
