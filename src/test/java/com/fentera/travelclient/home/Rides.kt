package com.fentera.travelclient.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.started
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.widget.CommonAlertDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts a ride on a bike as the scan screen's rent does (the answer is not read). */
fun rent(bike: String) = OkHttpClient().newCall(
    Request.Builder().url(ServerConfig.baseUrl + "wx/v1/bikeOrder/rent").header("access_token", UserSession.accessToken)
        .post(FormBody.Builder().add("bike", bike).add("lat", "30.53").add("lng", "114.36").build()).build()
).execute().close()

/** awaitMain with the main looper's clock moving on, so delayed posts (BLE writes, scans) run. */
fun awaitClock(done: () -> Boolean) = awaitMain(30_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    done()
}

/** The newest alert still showing among the dialogs shown since the count was from (the home's notices aside). */
fun alertSince(from: Int): Dialog? =
    ShadowDialog.getShownDialogs().drop(from).lastOrNull { it is CommonAlertDialog && it.isShowing }

/** Runs action, then waits for an alert it brings up and returns it. */
fun alertAfter(action: () -> Unit): Dialog {
    val from = ShadowDialog.getShownDialogs().size
    action()
    awaitMain { alertSince(from) != null }
    return alertSince(from)!!
}

/** Waits for the next screen this app asks to start (passing over permission requests) and returns its intent. */
fun Activity.nextScreen(): Intent {
    var next: Intent? = null
    awaitMain { next = generateSequence { started() }.firstOrNull { it.component != null }; next != null }
    return next!!
}

fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()
fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
fun Dialog.tap(id: Int) = findViewById<View>(id)!!.performClick()
fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
