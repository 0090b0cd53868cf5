/*
 * Exercises the settings screen of a logged-in rider: version and language labels, the about-us
 * links, the update check, cache clearing, switching to English, logging out and the two ways to
 * remove an account. Each action is followed through the screen it opens, which is read with next.
 */
package com.fentera.travelclient.mine

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.RIDER
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.next
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.AboutUsActivity
import com.fentera.travelclient.mine.ui.RemoveAccountsActivity
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.UpgradeAlertDialog
import com.fentera.travelclient.target
import com.fentera.travelclient.service.text
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() = backend.login()

    @Test
    fun settingsShowVersionAboutUsUpdateCacheLanguageAndLogOut() {
        val s = launch<SettingActivity>()
        assertEquals("版本 1.0.0", s.text(R.id.tvAppVersion))
        assertEquals("简体中文", s.text(R.id.tvLanguage))

        s.find<View>(R.id.llAboutUs).performClick()
        val about = launch<AboutUsActivity>(s.next())
        about.find<View>(R.id.llUseBikeAgreement).performClick()
        val page = about.next()
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The use-bike agreement is a web page addressed by URL.
        assertTrue(page.getStringExtra(WebUrls.URL_KEY)!!.endsWith("/wx/v1/document?doc=user"))
        about.find<View>(R.id.llUserAgreement).performClick()
        val agreement = about.next()
        assertEquals(LocalAgreementActivity::class.java.name, agreement.component!!.className)
        // The user agreement is shown locally, with type 0.
        assertEquals(0, agreement.getIntExtra("type", -1))

        // the check finds 1.1.0; its dialog (AppUpgrader's) shows once per process
        val upgrade = ViewModelProvider(s).get(AppUpgradeViewModel::class.java).upgradeResult.next { s.find<View>(R.id.llCheckForUpdate).performClick() }
        assertEquals("1.1.0", upgrade!!.versionStr)
        (ShadowDialog.getLatestDialog() as? UpgradeAlertDialog)?.dismiss()

        // The file sits in a subfolder of the cache dir, and clearing must delete the folder
        // itself.
        val cached = File(s.cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeText("x") }
        s.find<View>(R.id.llClearCache).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "清除完成" }
        assertFalse(cached.parentFile!!.exists())

        s.find<View>(R.id.llSelectLanguage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val home = s.next()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home is reopened with CLEAR_TOP, which drops the screens stacked above it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // A new SettingActivity shows the English strings.
        val english = launch<SettingActivity>()
        assertEquals("Settings", english.text(R.id.tvToolbarTitle))
        assertEquals("English", english.text(R.id.tvLanguage))

        english.find<View>(R.id.btLoginOut).performClick()
        assertFalse(UserSession.isLogin)
        assertEquals(HomeActivity::class.java.name, english.next().target())
    }

    @Test
    fun removingTheAccountAsksFirstThenClearsTheSession() {
        val s = launch<SettingActivity>()
        s.find<View>(R.id.llRemoveAccounts).performClick()
        val dialog = shownAlert()
        // Removal asks for confirmation first, and the session holds until the button is pressed.
        assertEquals("注销账号需要3~5个工作日，确定注销吗？", dialog.text(R.id.tvNormalMessage))
        assertTrue(UserSession.isLogin)
        dialog.find<View>(R.id.tvSingleButton).performClick()
        assertFalse(UserSession.isLogin)
        assertEquals(HomeActivity::class.java.name, s.next().target())

        // the screen that asks for an SMS code first
        backend.login()
        val r = launch<RemoveAccountsActivity>()
        r.find<EditText>(R.id.etPhoneNum).setText(RIDER)
        r.find<Button>(R.id.btRequestConfirmCode).performClick()
        awaitMain { backend.server.smsCode(RIDER) != null }
        // Pressed with no code entered, the screen refuses and keeps the session.
        r.find<Button>(R.id.btSure).performClick()
        assertEquals(r.getString(R.string.login_error_confirm_code), ShadowToast.getTextOfLatestToast())
        assertTrue(UserSession.isLogin)
        r.find<EditText>(R.id.etConfirmCode).setText(backend.server.smsCode(RIDER))
        r.find<Button>(R.id.btSure).performClick()
        // With the right code, the account is removed and the session cleared.
        assertFalse(UserSession.isLogin)
        assertEquals(HomeActivity::class.java.name, r.next().target())
    }
}
