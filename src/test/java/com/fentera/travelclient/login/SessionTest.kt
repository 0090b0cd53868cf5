/*
 * Checks how a session ends. An expired access token sends the rider to LoginActivity1. Logging
 * out from settings clears UserSession and returns home. A refused refresh token signs the rider
 * out with exactly one login screen opened.
 */
package com.fentera.travelclient.login

import android.view.View
import com.fentera.travelclient.target
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.SettingActivity
import com.fentera.travelclient.web.login.TokenRefreshViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun expiredTokenOpensLoginAndLogoutLeavesHomeLoggedOut() {
        backend.login()
        backend.server.expireAccessTokens()
        launch<MainActivity>().requireViewById<View>(R.id.llSelectTabMine).performClick()
        assertEquals(LoginActivity1::class.java.name, awaitStarted().target())
        // Drains every screen still queued, so the awaitStarted calls below see only screens
        // opened by the logout.
        while (nextScreen() != null) continue

        backend.login()
        launch<SettingActivity>().requireViewById<View>(R.id.btLoginOut).performClick()
        assertFalse(UserSession.isLogin)
        assertEquals("", UserSession.accessToken)
        val home = launch<HomeActivity>(awaitStarted().also { assertEquals(HomeActivity::class.java.name, it.target()) })
        home.requireViewById<View>(R.id.ivPerson).performClick()
        assertEquals(LoginActivity1::class.java.name, awaitStarted().target())
    }

    @Test
    fun shopTokenRefreshRefusedEndsTheSessionWithOneLoginScreen() {
        backend.login()
        launch<SettingActivity>()
        // This refresh token was not issued by the server, so the refresh fails.
        UserSession.refreshToken = "spent"
        TokenRefreshViewModel().refreshToken()
        awaitMain { !UserSession.isLogin }
        assertEquals("", UserSession.accessToken)
        // Reads the started-activity queue until it is empty; a list of one proves no second login
        // screen was opened.
        val opened = generateSequence { nextScreen() }.map { it.target() }.toList()
        assertEquals(listOf(LoginActivity1::class.java.name), opened)
    }
}
