/*
 * Waiting helpers for tests. awaitMain runs the main looper until a condition holds, and next uses
 * it to catch the value a LiveData gets after an action.
 */
package com.fentera.travelclient

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds, failing after timeoutMs. */
fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        // The short sleep gives background threads time to post their results.
        Thread.sleep(5)
    }
}

/** Runs action and returns the next value this LiveData is set to after it. */
fun <T> LiveData<T>.next(action: () -> Unit): T? {
    var got = false
    var value: T? = null
    val observer = Observer<T> { value = it; got = true }
    observeForever(observer)
    // observeForever delivers any current value at once, and resetting got afterwards discards it,
    // so only a value set during action counts.
    got = false
    try {
        action()
        awaitMain { got }
    } finally {
        removeObserver(observer)
    }
    return value
}
