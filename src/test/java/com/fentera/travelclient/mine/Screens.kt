/*
 * Test helpers shared by the mine tests, built on awaitMain: waiting for the next opened screen or
 * alert, firing a pull-to-refresh, and tapping a list row.
 */
package com.fentera.travelclient.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.service.alert
import com.fentera.travelclient.wallet.opened
import com.fentera.travelclient.widget.CommonAlertDialog

/** Waits for the next screen this activity opens (past the permission requests) and returns its intent. */
fun Activity.next(match: (Intent) -> Boolean = { it.component != null }): Intent {
    var intent: Intent? = null
    // Polls opened until an intent passes match; the default skips component-less intents.
    awaitMain { opened(match).also { intent = it } != null }
    return intent!!
}

/** Waits for an alert dialog to show and returns it. */
fun shownAlert(): CommonAlertDialog {
    awaitMain { alert()?.isShowing == true }
    // Read again after the wait; it returns the dialog that was seen showing.
    return alert()!!
}

/** What a user's pull on the list does: the layout tells its listener. */
fun SwipeRefreshLayout.pull() = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.let { (it.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

/** Scrolls the list to a row and taps it. */
fun RecyclerView.tap(position: Int) {
    scrollToPosition(position)
    // A row scrolled to is bound on a later layout pass, so its view holder is awaited before the
    // click.
    awaitMain { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
