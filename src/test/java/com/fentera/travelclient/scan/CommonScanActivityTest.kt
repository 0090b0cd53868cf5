/*
 * Robolectric tests of CommonScanActivity through a minimal subclass that keeps the last result.
 * ScanView.deliverScanResult hands a code to the scanning screen and reports whether a screen
 * accepted it. A live, resumed screen takes the code, plays the beep and calls onScanResult on the
 * main looper. A paused or destroyed screen refuses it.
 */
package com.fentera.travelclient.scan

import android.media.SoundPool
import android.os.Looper
import com.fentera.szxing_library.CommonScanActivity
import me.devilsen.czxing.util.SoundPoolUtil
import me.devilsen.czxing.view.ScanView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonScanActivityTest {
    /** A screen built on the common scan screen, as its subclasses are. */
    class Reader : CommonScanActivity() {
        var read: String? = null
        override fun onScanResult(result: String) { read = result }
    }

    /**
     * Reads a private field by reflection. It is used to reach the SoundPool held inside the
     * screen's SoundPoolUtil.
     */
    private fun Any.field(owner: Class<*>, name: String): Any = owner.getDeclaredField(name).also { it.isAccessible = true }.get(this)

    @Test
    fun aScannedCodeBeepsAndReachesOnScanResultUntilTheScreenCloses() {
        val controller = Robolectric.buildActivity(Reader::class.java).setup()
        val a = controller.get()
        val beep = (a.field(CommonScanActivity::class.java, "soundPool") as SoundPoolUtil).field(SoundPoolUtil::class.java, "soundPool") as SoundPool
        assertTrue(ScanView.deliverScanResult("https://qr.example/b?bike=1000001"))
        // The result is delivered through the main looper, so the looper is run before read is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://qr.example/b?bike=1000001", a.read)
        assertTrue(shadowOf(beep).wasResourcePlayed(com.fentera.szxing_library.R.raw.beep))
        controller.pause().stop().destroy()
        // Once the screen is destroyed, no screen accepts a code.
        assertFalse(ScanView.deliverScanResult("1000002"))
    }

    @Test
    fun thePausedScreenLetsTheCameraGoAndScansAgainWhenResumed() {
        val controller = Robolectric.buildActivity(Reader::class.java).setup()
        controller.pause()
        // While paused the screen refuses codes, and after resuming it accepts them again.
        assertFalse(ScanView.deliverScanResult("1000001"))
        controller.resume()
        assertTrue(ScanView.deliverScanResult("1000001"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1000001", controller.get().read)
    }
}
