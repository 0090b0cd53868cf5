/*
 * Robolectric tests of the start pages that need no backend. They cover the first-run privacy
 * dialog, the first-apply page when its box is not ticked, and which local HTML asset each
 * agreement page loads for each type and build channel. The channel is written into the package's
 * CHANNEL meta-data before the pages are launched, so the pages pick up that channel.
 * UserSession.isFirst must stay true whenever the rider does not get through the first run.
 */
package com.fentera.travelclient.satrt_page

import android.app.Activity
import android.content.Intent
import android.os.Process
import android.view.View
import android.webkit.WebView
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.PrivacyPolicyActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.launch
import com.fentera.travelclient.started
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.PrivacyAgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class LaunchPagesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Rewrites the CHANNEL meta-data in the app's own package info, so the next page launched sees
     * the new channel.
     */
    private fun setChannel(channel: String) =
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("CHANNEL", channel)

    /** The asset a page loaded, checked to exist. */
    private fun pageOf(activity: Activity): String {
        val url = shadowOf(activity.requireViewById<WebView>(R.id.webView)).lastLoadedUrl
        val asset = url.removePrefix("file:///android_asset/")
        // Opening the asset throws if the file is missing, so a page pointing at an absent asset
        // fails the test.
        app.assets.open(asset).close()
        return asset
    }

    @Test
    fun firstRunPrivacyDialogLinksTheAgreementAndItsCloseLeavesTheApp() {
        val welcome = launch<WelcomeActivity>()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
        dialog.requireViewById<View>(R.id.tvUrlText).performClick()
        // The dialog's link opens LocalAgreementActivity on the privacy page, and the dialog stays
        // up behind it.
        assertEquals("agreement/privacy_fentera.html", pageOf(launch<LocalAgreementActivity>(welcome.started())))
        assertTrue(dialog.isShowing)

        dialog.requireViewById<View>(R.id.ivClose).performClick()
        assertFalse(dialog.isShowing)
        // Closing the dialog kills the app's own process, and the first-run flag stays set.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(UserSession.isFirst)
    }

    @Test
    fun firstApplyWithoutTheTickOnlyAlerts() {
        val page = launch<FirstApplyActivity>()
        page.requireViewById<View>(R.id.tvSure).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is CommonAlertDialog && ShadowDialog.getLatestDialog().isShowing)
        // Without the tick no screen is started, and only the alert dialog appears.
        assertNull(page.started())
        assertTrue(UserSession.isFirst)
    }

    @Test
    fun agreementPagesFollowTypeAndChannel() {
        // The list index is the type extra. For example, type 0 on the fentera channel loads
        // privacy_fentera, and lemon differs only in that privacy page.
        val local = mapOf(
            "fentera" to listOf("privacy_fentera", "app_usage_fentera", "register_fentera", "pay_fentera"),
            "lemon" to listOf("privacy_lemon", "app_usage_fentera", "register_fentera", "pay_fentera")
        )
        // For PrivacyPolicyActivity on the lemon channel, types 0 and 1 both load local_lemon.
        val policy = mapOf(
            "fentera" to listOf("local_fentera", "fentera_registration_agreement"),
            "lemon" to listOf("local_lemon", "local_lemon")
        )
        for (channel in listOf("fentera", "lemon")) {
            // Written before any page for the channel is launched, because the pages read the
            // channel when they start.
            setChannel(channel)
            local.getValue(channel).forEachIndexed { type, page ->
                val intent = Intent(app, LocalAgreementActivity::class.java).putExtra("type", type)
                assertEquals("agreement/$page.html", pageOf(launch<LocalAgreementActivity>(intent)))
            }
            policy.getValue(channel).forEachIndexed { type, page ->
                val intent = Intent(app, PrivacyPolicyActivity::class.java).putExtra("type", type)
                assertEquals("www/$page.html", pageOf(launch<PrivacyPolicyActivity>(intent)))
            }
        }
    }
}
