/*
 * Drives the BLE manager against simulated nearby locks under Robolectric and checks how each lock
 * type frames what is written and what comes back. The test registers connection and data
 * listeners on the shared BleManager singleton. Each talk call adds a fake device, connects and
 * moves the main-looper clock until onReady names that device, then writes the command and waits
 * for one answer. The data listener only appends, so each assertion removes the answer it checks,
 * leaving the list empty for the next talk.
 */
package com.fentera.travelclient.home

import android.bluetooth.BluetoothAdapter
import android.util.Base64
import com.fentera.baselibrary.ble.BleListener
import com.fentera.baselibrary.ble.BleManager
import com.inuker.bluetooth.library.NearbyDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleFramingTest {
    private val ble = BleManager.getInstance()
    private val answers = mutableListOf<String>()
    /**
     * Set by onReady to the device type it reports; talk waits until it equals its own device id,
     * so a value left by the previous lock doesn't end the wait.
     */
    private var ready: String? = null

    /** Connects to the lock of this device id, advertised as name, and writes command to it once it is ready. */
    private fun talk(name: String, deviceId: String, command: String): List<String> {
        // The address ends in the id's first character, e.g. "1A0000000001" gives
        // C0:00:00:00:00:01, so each lock type gets its own address.
        val lock = NearbyDevice(name, "C0:00:00:00:00:0" + deviceId[0], null)
        NearbyDevice.add(lock)
        ble.connect(deviceId)
        awaitClock { ready == deviceId }
        ble.writeDelayed(deviceId, command, 100)
        // Counts on the list being empty beforehand; the caller removes each answer after checking
        // it.
        awaitClock { answers.size == 1 }
        NearbyDevice.remove(lock.address)
        // What the device received, as text, one entry per packet written.
        return lock.received.map { String(it) }
    }

    @Test
    fun eachLockTypeGetsAndAnswersItsOwnFrames() {
        // The shadow adapter is switched on before any connect is made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        ble.setConnectionListener(object : BleListener.ConnectionListener {
            override fun onConnected() {}
            override fun onDisconnected() {}
        })
        ble.setDataListener(object : BleListener.DataListener {
            override fun onReady(deviceType: String) { ready = deviceType }
            override fun onDataReceived(deviceType: String, data: String) { answers.add(data) }
        })
        // "1": text lines cut into packets of at most 20 bytes; the answer line comes without its "\r\n".
        assertEquals(listOf("*LOCK 12345678901234", "567890\r\n"), talk("JDY1A0000000001", "1A0000000001", "*LOCK 12345678901234567890\r\n"))
        assertEquals("LOCK OK 12345678901234567890", answers.removeAt(0))
        // "2": the last six characters of the name go first.
        assertEquals(listOf("000002", "*LOCK 7\r\n"), talk("JDY2A0000000002", "2A0000000002", "*LOCK 7\r\n"))
        assertEquals("LOCK OK 7", answers.removeAt(0))
        // "8": Base64 text is written as its bytes and the lock's bytes come back as Base64.
        val command = Base64.encodeToString("*LOCK 8".toByteArray(), Base64.NO_WRAP)
        // Type "8" uses the same string for name and id, unlike the JDY-prefixed names of types 1
        // and 2.
        assertEquals(listOf("*LOCK 8"), talk("8A0000000008", "8A0000000008", command))
        assertEquals("LOCK OK 8", String(Base64.decode(answers.removeAt(0), Base64.DEFAULT)))
    }
}
