/*
 * Runs the real App startup under Robolectric and checks what onCreate leaves behind: the app
 * context and name, the default server address, the LitePal fence cache, the BLE manager and the
 * one-key login SDK.
 */
package com.fentera.travelclient

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.fentera.baselibrary.ble.BleManager
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.database.FenceDatabase
import com.fentera.travelclient.common.user.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun onCreateLeavesTheAppInitialised() {
        // Robolectric creates the manifest's Application before the test body runs, so onCreate
        // has already finished.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, App.appContext)
        assertEquals(app.getString(R.string.app_name), App.appName)
        // The default base URL holds here because this test has no BackendRule to repoint it.
        assertEquals("https://wx-xcx-3.example", ServerConfig.baseUrl)
        // LitePal was initialised from assets/litepal.xml: the fence cache answers.
        assertNull(FenceDatabase.instance.findFenceById("none"))
        // The adapter is switched on first, so BleManager must read its current state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertTrue(BleManager.getInstance().isBluetoothEnabled)
        // The one-key login SDK reports its init on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        // The flag only becomes true after the main looper has run the SDK's callback.
        assertTrue(UserSession.phoneSuperLoginInitSuccess)
    }
}
