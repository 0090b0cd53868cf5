/*
 * Boots the app as a launcher would, under Robolectric and against a local BackendServer, and
 * reports what ends up on screen. It starts WelcomeActivity and follows at most one activity that
 * it asks to start. It then picks a dialog that is still showing, or else the activity's window,
 * prints that view's visible texts and saves a PNG of it.
 */
package com.fentera.travelclient

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentera.travelclient.satrt_page.WelcomeActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): the host's part only. Starts the backend stand-in, launches the manifest's launcher activity
 * with the App application under Robolectric (following the screen it hands on to), prints the visible texts of
 * the screen on top and writes a PNG of it to app/target/start.png. Run it with `-Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        activity.started()?.let { next ->
            activity = Robolectric.buildActivity(Class.forName(next.target()) as Class<Activity>, next).setup().get()
            idle()
        }
        // A dialog that has been dismissed is ignored, and the activity is captured instead.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val screen = dialog?.window?.decorView ?: activity.window.decorView
        println("Screen: " + (if (dialog != null) "dialog over " else "") + activity.javaClass.name)
        texts(screen).forEach { println("  $it") }
        val png = File("target/start.png")
        png.outputStream().use { bitmapOf(screen).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: " + png.absolutePath)
    }

    private fun idle() {
        // Each of the 20 rounds advances the looper clock by 100 ms and sleeps 50 ms of real time
        // for network threads, giving 2 s of looper time in all.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50) }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun bitmapOf(view: View): Bitmap {
        // createBitmap rejects a zero size, so a view that was never laid out still yields a 1×1
        // image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Transparent areas show as white in the PNG.
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
