package com.fentera.travelclient.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.stubserver.BackendServer
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.widget.CommonAlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Every screen asks for storage too: granted up front, the screens open no permission request. */
fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Waits for the next screen this activity opens and returns its intent. */
fun Activity.next(): Intent {
    awaitMain { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** The class name of the next screen this activity opens. */
fun Activity.nextScreen(): String = next().component!!.className

/** The alert dialog shown last, once it shows. */
fun alert(): CommonAlertDialog {
    awaitMain { (ShadowDialog.getLatestDialog() as? CommonAlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as CommonAlertDialog
}

fun CommonAlertDialog.message() = findViewById<TextView>(R.id.tvNormalMessage).text.toString()

/** What a user's pull on the list does: the layout tells its listener. */
fun SwipeRefreshLayout.pull() = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.let { (it.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

/** Scrolls the list to a row and taps it. */
fun RecyclerView.tap(position: Int) {
    scrollToPosition(position)
    awaitMain { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Trusts the backend stand-in's object-storage host, as uploads need. */
fun BackendRule.trustUploads() {
    System.setProperty("javax.net.ssl.trustStore", server.trustStore())
    System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.TRUST_STORE_PASSWORD)
}
