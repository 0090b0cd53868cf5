/*
 * Shared helpers for the ride tests: starting a ride through the API, waiting while the
 * main-looper clock moves, finding the newest alert, and tapping views. alertAfter counts the
 * dialogs shown before it runs its action, so only alerts raised by that action are found.
 */
package com.fentera.travelclient.home

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.widget.CommonAlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts a ride on a bike as the scan screen's rent does. */
fun rent(bike: String) = ApiClient.getService().rentBike(bike, 30.53, 114.36).blockingFirst()

/** awaitMain with the main looper's clock moving on, so delayed posts (BLE writes, scans) run. */
fun awaitClock(done: () -> Boolean) = awaitMain(30_000) {
    // Each poll moves the looper clock 50 ms forward before checking.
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

fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()
fun Dialog.tap(id: Int) = findViewById<View>(id)!!.performClick()
