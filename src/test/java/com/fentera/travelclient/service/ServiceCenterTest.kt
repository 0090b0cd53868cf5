/*
 * Robolectric tests for the customer-service screens. They click rows and buttons, then check the
 * intents the screens start: the web URL each one carries under WebUrls.URL_KEY, the
 * confirm-then-dial flow and the chat start. Expected URLs are built on the stub server's base
 * URL. Campus-dependent links follow UserSession.campusId at click time, so changing it between
 * clicks changes the link.
 */
package com.fentera.travelclient.service

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.home.ui.customer_service.UseExplainActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.started
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.widget.CommonAlertDialog
import com.m7.imkfsdk.KfStartHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServiceCenterTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun serviceCenterOpensTheFaqCallsTheCampusAndStartsTheChat() {
        backend.login()
        // The campus is set before launch; the phone number checked below is the one shown for the
        // session's campus.
        UserSession.campusId = "campus-east"
        val a = launch<ServiceCenterActivity>()
        val ride = a.findViewById<RecyclerView>(R.id.rvRideProblem)
        assertEquals(13, ride.adapter!!.itemCount)
        assertEquals(8, a.findViewById<RecyclerView>(R.id.rvRegisterProblem).adapter!!.itemCount)
        ride.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(backendUrl() + "/wx/v1/faq?doc=orderMethod", a.started()!!.getStringExtra(WebUrls.URL_KEY))

        a.findViewById<View>(R.id.fbCallCustomerService).performClick()
        // The call button only reveals the contact choices; picking the phone choice then asks for
        // confirmation in a dialog.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llConnection).visibility)
        a.findViewById<View>(R.id.tvPhoneService).performClick()
        // The dialog appears after asynchronous work, so the test waits for any CommonAlertDialog
        // and then takes the newest one.
        awaitMain { ShadowDialog.getShownDialogs().any { it is CommonAlertDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CommonAlertDialog>().last()
        assertEquals("027-87000001", dialog.findViewById<TextView>(R.id.tvNormalMessage).text.toString())
        // Only the dialog's confirm button starts ACTION_DIAL, with the same number as a tel: URI.
        dialog.findViewById<View>(R.id.tvSingleButton).performClick()
        val dial = a.started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:027-87000001", dial.dataString)

        a.findViewById<View>(R.id.btOnlineService).performClick()
        val id = UserSession.serviceUserId
        // The chat helper records the last chat it started: an empty string, the service user id's
        // hash code as text, and the id itself.
        assertArrayEquals(arrayOf("", id.hashCode().toString(), id), KfStartHelper.getLastChat())
    }

    @Test
    fun useExplanationRowsOpenTheirDocumentsForTheCurrentCampus() {
        UserSession.campusId = "campus-east"
        val a = launch<UseExplainActivity>()
        // Each row is paired with its doc value; only the pricing row carries the campus.
        val rows = listOf(R.id.ll1 to "newComer", R.id.ll2 to "beforeUseing", R.id.ll3 to "detail&campus=campus-east",
            R.id.ll4 to "bikeSafe", R.id.ll5 to "damageCompensation")
        for ((row, doc) in rows) {
            a.findViewById<View>(row).performClick()
            assertEquals(backendUrl() + "/wx/v1/document?doc=$doc", a.started()!!.getStringExtra(WebUrls.URL_KEY))
        }
        // after a campus switch the pricing page is the new campus's
        UserSession.campusId = "campus-south"
        // The screen stays open across the switch, so the campus has to be read on each click and
        // not once at launch.
        a.findViewById<View>(R.id.ll3).performClick()
        assertEquals(backendUrl() + "/wx/v1/document?doc=detail&campus=campus-south", a.started()!!.getStringExtra(WebUrls.URL_KEY))
    }

    private fun backendUrl() = backend.server.baseUrl()
}
