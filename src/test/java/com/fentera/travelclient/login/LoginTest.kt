/*
 * Covers sign-in: the two-screen SMS login, the one-key login through OneKeyLoginManager with a
 * number read from the SIM, and the older LoginActivity flow with the Mine tab it leads to. The
 * helpers nextScreen and awaitStarted read the application's queue of started activities. Each
 * call consumes what it returns, so later calls see only newer screens. simNumber must run before
 * LoginActivity1 is launched for the one-key page to appear, because it sets the SIM number and
 * waits for UserSession to report the one-key SDK initialised. UserSession is global, so tests
 * read login state and tokens from it directly.
 */
package com.fentera.travelclient.login

import android.Manifest
import com.fentera.travelclient.target
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.RIDER
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.MyMessageActivity
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.mine.ui.PersonalInfoActivity
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The next screen the app asked to open (permission requests passed over), or null. */
internal fun nextScreen(): Intent? {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
        // Intents without a component are permission requests; they are consumed and skipped, so
        // the loop ends on the first real screen or on an empty queue.
        val intent = app.nextStartedActivity ?: return null
        if (intent.component != null) return intent
    }
}

/** The next screen the app asks to open, once it has asked. */
internal fun awaitStarted(): Intent {
    var next: Intent? = null
    // Polls until nextScreen yields a screen; each miss consumes only permission requests.
    awaitMain { next = nextScreen(); next != null }
    return next!!
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun simNumber(phone: String) {
        // The line number is readable only with these permissions, so they are granted before it
        // is set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(phone)
        // Returns only once the one-key SDK reports success, so a launch after this can show its
        // page.
        awaitMain { UserSession.phoneSuperLoginInitSuccess }
    }

    private fun authPage() = ShadowDialog.getShownDialogs().lastOrNull {
        // The one-key page is a dialog recognised by the view tagged LOGIN_BUTTON_TAG; the latest
        // such dialog still showing is returned.
        it.isShowing && it.window!!.decorView.findViewWithTag<View>(OneKeyLoginManager.LOGIN_BUTTON_TAG) != null
    }

    @Test
    fun smsCodeLogsInAndOpensHome() {
        val first = launch<LoginActivity1>()
        val phone = first.requireViewById<EditText>(R.id.etPhone)
        // Ten digits is one short of a phone number, so btStart opens nothing.
        phone.setText("1380000000")
        first.requireViewById<View>(R.id.btStart).performClick()
        // Runs all posted work first, so the null below means nothing was started, not that it has
        // not started yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(nextScreen())
        // No number on this phone: the one-key page stays shut and the SMS form is kept.
        assertNull(authPage())
        assertFalse(first.isFinishing)

        phone.setText(RIDER)
        first.requireViewById<View>(R.id.btStart).performClick()
        // The agreement is not ticked yet: no code is sent.
        assertEquals("请先阅读并同意《用户协议与隐私政策》", ShadowToast.getTextOfLatestToast())
        first.requireViewById<View>(R.id.cbAgree).performClick()
        // With the agreement ticked, the code is sent and LoginActivity2 opens.
        first.requireViewById<View>(R.id.btStart).performClick()
        val next = awaitStarted()
        assertEquals(LoginActivity2::class.java.name, next.target())
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())

        val second = launch<LoginActivity2>(next)
        // Entering the code is enough: no button is pressed, and the screen signs in once the
        // digits are in.
        second.requireViewById<EditText>(R.id.edit_text_view).setText(backend.server.smsCode(RIDER))
        assertEquals(HomeActivity::class.java.name, awaitStarted().target())
        assertTrue(second.isFinishing)
        assertTrue(UserSession.isLogin)
        // Both the access and refresh tokens are stored on login.
        assertTrue(UserSession.accessToken.isNotEmpty() && UserSession.refreshToken.isNotEmpty())
    }

    @Test
    fun wrongCodeClearsTheDigitsAndResendWaitsOutTheCountdown() {
        // A frame per step of the clock, so the countdown runs in the test's time.
        ShadowChoreographer.setPaused(true)
        val page = launch<LoginActivity2>(Intent(app, LoginActivity2::class.java).putExtra("phone", RIDER))
        val code = page.requireViewById<EditText>(R.id.edit_text_view)
        code.setText("0000")
        // The wrong code goes to the server, and the alert appears only after its reply.
        awaitMain { ShadowDialog.getLatestDialog() is CommonAlertDialog }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("验证码错误或已过期", alert.requireViewById<TextView>(R.id.tvNormalMessage).text)
        alert.requireViewById<View>(R.id.tvSingleButton).performClick()
        // Dismissing the alert empties the code field for a new try.
        assertEquals("", code.text.toString())
        assertFalse(UserSession.isLogin)

        val resend = page.requireViewById<View>(R.id.tvReSend)
        // Advances the main looper one second at a time, so each countdown tick fires in turn.
        val seconds = { n: Int -> repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) } }
        seconds(30)
        // 30 seconds in, the countdown still hides the resend link.
        assertFalse(resend.isShown)
        seconds(35)
        // After 65 seconds in all, the countdown has ended.
        assertTrue(resend.isShown)
        resend.performClick()
        awaitMain { backend.server.smsCode(RIDER) != null }
        // A new code restarts the countdown, which hides the link again.
        awaitMain { !resend.isShown }
    }

    @Test
    fun oneKeyLoginSignsInThePhonesOwnNumber() {
        simNumber(RIDER)
        val first = launch<LoginActivity1>()
        awaitMain { authPage() != null }
        // Pressing the page's login button hands its token on to OneKeyLoginDialog.
        authPage()!!.window!!.decorView.findViewWithTag<View>(OneKeyLoginManager.LOGIN_BUTTON_TAG)!!.performClick()
        val next = awaitStarted()
        assertEquals(OneKeyLoginDialog::class.java.name, next.target())

        launch<OneKeyLoginDialog>(next)
        assertEquals(HomeActivity::class.java.name, awaitStarted().target())
        assertTrue(UserSession.isLogin)
        assertTrue(UserSession.accessToken.isNotEmpty())
        // LoginActivity1 stays open underneath.
        assertFalse(first.isFinishing)
    }

    @Test
    fun oneKeyLoginIsStoredBeforeItsObserversHear() {
        val model = LoginViewModel()
        var seen: String? = null
        // The observer records the token at the moment it is told of the login.
        model.loggedIn.observeForever { seen = UserSession.accessToken }
        model.fastLogin(backend.server.oneKeyToken(RIDER))
        awaitMain { seen != null }
        assertTrue(UserSession.isLogin)
        // Equal tokens show the session was saved before the observers ran; had they been notified
        // first, seen would hold the token from before the login.
        assertEquals(UserSession.accessToken, seen)
    }

    @Test
    fun oneKeyBackOutInitFailureAndRefusedToken() {
        simNumber(RIDER)
        val first = launch<LoginActivity1>()
        awaitMain { authPage() != null }
        // Cancelling the one-key page closes the login screen as well.
        authPage()!!.cancel()
        awaitMain { first.isFinishing }

        // Marks the SDK as not initialised, so the next login screen shows no one-key page and
        // stays as the SMS form.
        UserSession.phoneSuperLoginInitSuccess = false
        val again = launch<LoginActivity1>()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(authPage())
        assertFalse(again.isFinishing)

        // This token was not issued by backend.server.oneKeyToken, so the login is refused.
        val refused = launch<OneKeyLoginDialog>(Intent(app, OneKeyLoginDialog::class.java).putExtra("token", "bm90LWEtcGhvbmU="))
        awaitMain { refused.isFinishing }
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertFalse(UserSession.isLogin)
    }

    @Test
    fun olderFlowCodeLoginThenMineTab() {
        // No number on this phone: the one-key screen hands over to the code login.
        launch<LoginActivity>()
        // With no SIM number set, LoginActivity opens LoginNormalActivity straight away.
        val normal = launch<LoginNormalActivity>(awaitStarted().also { assertEquals(LoginNormalActivity::class.java.name, it.target()) })
        normal.requireViewById<EditText>(R.id.etPhone).setText(RIDER)
        normal.requireViewById<View>(R.id.btRequestConfirmCode).performClick()
        // Waits for the toast so that the server holds the code before it is read.
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        normal.requireViewById<EditText>(R.id.etConfirmCode).setText(backend.server.smsCode(RIDER))
        normal.requireViewById<View>(R.id.btLogin).performClick()
        val main = awaitStarted()
        assertEquals(MainActivity::class.java.name, main.target())
        // The older flow opens MainActivity rather than HomeActivity.
        assertTrue(normal.isFinishing && UserSession.isLogin)

        val host = launch<MainActivity>(main)
        host.requireViewById<View>(R.id.llSelectTabMine).performClick()
        // The Mine tab loads asynchronously; the masked phone keeps the first three and last four
        // digits.
        awaitMain { host.findViewById<TextView>(R.id.tvUserPhone)?.text == "138****0001" }
        assertEquals(host.getString(R.string.mine_identification), host.requireViewById<TextView>(R.id.tvUserIsIdentification).text)
        mapOf(
            R.id.ivSetting to SettingActivity::class, R.id.llUserInfo to PersonalInfoActivity::class,
            R.id.tvMyMessage to MyMessageActivity::class, R.id.tvMyTrip to MyTripActivity::class
        ).forEach { (id, screen) ->
            host.requireViewById<View>(id).performClick()
            // Each entry opens its screen, and awaitStarted consumes it so the next entry starts
            // clean.
            assertEquals(screen.java.name, awaitStarted().target())
        }

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        host.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        // The first back press only warns.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        host.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // A second press kills the process and finishes the activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()) && host.isFinishing)
    }
}
