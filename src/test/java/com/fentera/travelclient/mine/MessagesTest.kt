/*
 * Tests the message list in MyMessageActivity: paging through complaints, fault reports and campus
 * notices, opening details by message type, and switching between the empty state and the list on
 * refresh. Data is created through ApiClient before the screen opens, so the server already holds
 * everything the first load fetches. The first test uploads a photo, files a fault report with it,
 * and then adds 20 complaints.
 */
package com.fentera.travelclient.mine

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.MyMessageData
import com.fentera.travelclient.common.data.data_request.ReqAddComplaintData
import com.fentera.travelclient.common.enums.ComplaintType
import com.fentera.travelclient.common.switchmap.PicUploadViewModel
import com.fentera.travelclient.home.ui.complaint.ComplainDetailsActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.MyMessageActivity
import com.fentera.travelclient.mine.ui.MyMessageDetailActivity
import com.fentera.travelclient.next
import com.fentera.travelclient.service.allowUploads
import com.fentera.travelclient.wallet.find
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Sends a complaint with only text and blocks on blockingFirst until the server replies.
     */
    private fun complain(text: String) = ApiClient.getService().addComplaint(ReqAddComplaintData(text, null, null)).blockingFirst()

    private fun MyMessageActivity.list() = find<RecyclerView>(R.id.rvMyMessage)

    @Test
    fun messagesPageOnAndOpenTheirDetails() {
        backend.allowUploads()
        backend.login()
        val app = RuntimeEnvironment.getApplication()
        val shot = File(app.cacheDir, "fault.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        val upload = PicUploadViewModel()
        // Compresses and uploads the photo, then takes the upload result from the live data; the
        // fault report references its ossPath.
        val pic = upload.uploadedPicLiveData.next { upload.compressAndUpload(app, ComplaintType.FAILURE_REPORTING, null, shot.path) }!!.ossPath
        // The report's detail title later shows a type label in front of this text.
        ApiClient.getService().addFeedback(null, "车铃坏了", listOf(1), listOf(pic)).blockingFirst()
        repeat(20) { complain("投诉$it") }

        val a = launch<MyMessageActivity>()
        // The first page holds 20 rows.
        awaitMain { a.list().adapter!!.itemCount == 20 }
        // Scrolling to the last row makes the list load the next page.
        a.list().scrollToPosition(19)
        // page 2: the rest of the 20 complaints, the fault report and the campus's 3 notices
        awaitMain { a.list().adapter!!.itemCount == 24 }
        // The rows are read from the adapter's data, so their indices match the adapter positions
        // that tap uses.
        val rows = (a.list().adapter as BaseQuickAdapter<*, *>).data.map { it as MyMessageData }

        val complaint = rows.indexOfFirst { it.messageType == "USER_COMPLAIN" }
        a.list().tap(complaint)
        val details = a.next()
        assertEquals(ComplainDetailsActivity::class.java.name, details.component!!.className)
        // The complaint detail is opened with the message's uuid.
        assertEquals(rows[complaint].uuid, details.getStringExtra("uuid"))

        a.list().tap(rows.indexOfFirst { it.messageType == "NOTICE" })
        a.list().tap(rows.indexOfFirst { it.messageType == "USER_REPORT" })
        val report = launch<MyMessageDetailActivity>(a.next())
        val title = report.find<TextView>(R.id.tvTitle)
        awaitMain { title.text.isNotEmpty() }
        // The title joins the report's type label and its text.
        assertEquals("车锁故障：车铃坏了", title.text.toString())
        // There is one picture row, for the photo uploaded above.
        assertEquals(1, report.find<RecyclerView>(R.id.rvPic).adapter!!.itemCount)
    }

    @Test
    fun noMessagesShowTheEmptyStateUntilARefreshBringsOne() {
        // This rider has no messages yet.
        backend.login("13900000006")
        val a = launch<MyMessageActivity>()
        val empty = a.find<View>(R.id.llNoMyMessage)
        awaitMain { empty.visibility == View.VISIBLE }
        // With no rows, the list is hidden and the empty-state layout is shown.
        assertEquals(View.GONE, a.list().visibility)

        complain("车辆损坏")
        // The complaint was added after the first load, so only a refresh can show it.
        a.find<SwipeRefreshLayout>(R.id.refreshLayout).pull()
        awaitMain { a.list().adapter!!.itemCount == 1 }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, a.list().visibility)
    }
}
