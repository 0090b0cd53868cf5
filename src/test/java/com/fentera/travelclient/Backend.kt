/*
 * A JUnit rule and helpers for tests that run against a local BackendServer. Before each test it
 * starts the server, points ServerConfig at it, fixes the device location and grants location
 * permissions. After each test it stops the server and restarts the Rx schedulers. login drives
 * LoginViewModel through the SMS request and then the login.
 */
package com.fentera.travelclient

import android.app.Activity
import android.content.Intent
import com.amap.api.location.AMapLocationClient
import com.fentera.stubserver.BackendServer
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.login.LoginViewModel
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The seeded rider: identified, deposit paid, balance at campus-east. */
const val RIDER = "13800000001"

/**
 * Starts the backend stand-in before a test and points the app at it; stops it after, with the Rx thread pools, so
 * that the periodic loads of a test's screens (Robolectric never destroys them) don't run on into the next test.
 */
class BackendRule : ExternalResource() {
    /**
     * Set in before, so reading it outside a running test throws.
     */
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer().start()
        // Read from the started server, so every API call in the test goes there.
        ServerConfig.baseUrl = server.baseUrl()
        AMapLocationClient.setTestLocation(30.5300, 114.3600)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    override fun after() {
        server.stop()
        // Restarting the schedulers drops periodic work left over from the finished test's
        // screens.
        Schedulers.shutdown()
        Schedulers.start()
    }

    /** Logs a phone in through the app's own LoginViewModel, as LoginActivity2 does. */
    fun login(phone: String = RIDER) {
        val model = LoginViewModel()
        // The SMS is requested first because the code passed to login is read back from the
        // server, which issues it on that request.
        model.smsCode.next { model.sendSms(phone) }
        model.loggedIn.next { model.login(phone, server.smsCode(phone)) }
    }
}

/** Creates, starts and resumes an activity as the system would for this intent (or its class alone). */
inline fun <reified A : Activity> launch(intent: Intent? = null): A =
    Robolectric.buildActivity(A::class.java, intent).setup().get()

/** The activity an activity last asked to start, or null. */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** The class of the screen an intent opens. */
fun Intent.target() = component!!.className
