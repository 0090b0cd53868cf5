/*
 * Robolectric tests of the upgrade flow. A check from settings, the tab host or home compares the
 * installed version code with the stub server's versions and may show UpgradeAlertDialog. Updating
 * downloads the APK into the app's external downloads folder and starts an ACTION_VIEW install
 * through a FileProvider URI. Tests steer the check by setting the installed version code on the
 * shadow package manager. Because AppUpgrader holds its dialog in a field of a single object and
 * FileProvider caches its roots statically, both are reset before every test.
 */
package com.fentera.travelclient.update

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.next
import com.fentera.travelclient.started
import com.fentera.travelclient.widget.UpgradeAlertDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AppUpgradeTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetEarlierTests() {
        // AppUpgrader keeps its dialog, FileProvider its roots (each test has new folders) across tests.
        AppUpgrader::class.java.getDeclaredField("upgradeDialog").apply { isAccessible = true }.set(AppUpgrader, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun installed(versionCode: Long) {
        // This sets the version code the app reads for itself, which the check compares against
        // the server's versions.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = versionCode
    }

    /**
     * Only a dialog that is still showing counts, so one closed or dismissed earlier in the test
     * is passed over.
     */
    private fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<UpgradeAlertDialog>().lastOrNull { it.isShowing }

    private fun awaitDialog(): UpgradeAlertDialog {
        awaitMain { dialog() != null }
        return dialog()!!
    }

    /** The next installer start asked for (other starts, such as permission requests, passed over), or null. */
    private fun nextInstall() = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }

    private fun awaitInstall(): Intent {
        var install: Intent? = null
        // The install starts only after the download finishes, so nextInstall is polled until it
        // finds one.
        awaitMain { install = nextInstall(); install != null }
        return install!!
    }

    private fun checkInSettings(): SettingActivity =
        launch<SettingActivity>().apply { requireViewById<View>(R.id.llCheckForUpdate).performClick() }

    @Test
    fun settingsCheckDownloadsTheNewVersionAndHandsItToTheInstaller() {
        checkInSettings()
        val dialog = awaitDialog()
        assertEquals("1.1.0", dialog.requireViewById<TextView>(R.id.tvVersion).text)
        assertEquals("1. 新增蓝牙还车\n2. 修复已知问题", dialog.requireViewById<TextView>(R.id.tvContent).text)
        assertTrue(dialog.requireViewById<View>(R.id.ivClose).isShown)

        dialog.requireViewById<View>(R.id.btUpdate).performClick()
        // A dialog that is not forced closes as soon as the update starts, unlike the forced case
        // below.
        assertFalse(dialog.isShowing)
        val install = awaitInstall()
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.fentera.travelclient.fileprovider", install.data!!.authority)
        // The read grant lets the installer open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The APK is fetched again from the server and compared byte for byte with the file that
        // the URI's last segment names in the downloads folder.
        val served = URL(backend.server.baseUrl() + "app/download/1.1.0.apk").readBytes()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.data!!.lastPathSegment!!)
        assertArrayEquals(served, file.readBytes())
    }

    @Test
    fun latestVersionForcedVersionAndMismatchingFile() {
        installed(2)
        val settings = checkInSettings()
        awaitMain { ShadowToast.getTextOfLatestToast() == "已经是最新版本" }
        assertNull(dialog())

        // Below the server's forced range: no close, the dialog stays with its progress until the install.
        installed(0)
        settings.requireViewById<View>(R.id.llCheckForUpdate).performClick()
        val forced = awaitDialog()
        // The forced dialog offers no close. After the install starts it keeps showing with the
        // progress area hidden. It is dismissed so that the next lookup finds only the new dialog.
        assertFalse(forced.requireViewById<View>(R.id.ivClose).isShown)
        forced.requireViewById<View>(R.id.btUpdate).performClick()
        awaitInstall()
        assertTrue(forced.isShowing)
        assertFalse(forced.requireViewById<View>(R.id.flProgress).isShown)
        forced.dismiss()

        // The version data names another MD5 than the served file has: nothing is installed.
        val model = AppUpgradeViewModel()
        // This takes the upgrade data that checkUpgrade(1) produces and keeps every field except
        // the MD5, which is replaced by one the served file cannot have.
        val data = model.upgradeResult.next { model.checkUpgrade(1) }!!.copy(dataMd5 = "0".repeat(32))
        AppUpgrader.showUpgradeDialog(settings, data)
        awaitDialog().requireViewById<View>(R.id.btUpdate).performClick()
        // The checksum check fails after the download, so a failure toast replaces the install and
        // no ACTION_VIEW is started.
        awaitMain { ShadowToast.getTextOfLatestToast() == "应用安装失败" }
        assertNull(nextInstall())
    }

    @Test
    fun tabHostAndHomeCheckUnlessClosedWithinEightHours() {
        launch<MainActivity>()
        awaitDialog().requireViewById<View>(R.id.ivClose).performClick()
        assertNull(dialog())
        // Closing the dialog stores the close time in UserSession.checkUpgradeTime, checked here
        // to lie within the last minute.
        assertTrue(System.currentTimeMillis() - UserSession.checkUpgradeTime < 60_000)

        launch<HomeActivity>()
        launch<MainActivity>()
        // Twenty rounds of idling and 20 ms sleeps give about 400 ms, long enough for a due dialog
        // to appear; none does inside the window.
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(dialog())

        // Moving the stored time back by 8 hours plus 1 ms puts the close just outside the window,
        // so home checks again and shows the dialog.
        UserSession.checkUpgradeTime -= 8 * 3600_000L + 1
        launch<HomeActivity>()
        awaitDialog()
    }
}
