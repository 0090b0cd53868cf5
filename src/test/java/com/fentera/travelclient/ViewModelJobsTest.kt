/*
 * Exercises view models against a local BackendServer that BackendRule restarts for each test: SMS
 * login, the version check, an expired token and a token refresh. Each test waits, through next,
 * for the LiveData value its action produces.
 */
package com.fentera.travelclient

import com.fentera.baselibrary.bus.RxBus
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.web.login.TokenRefreshViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The view models against the backend stand-in, which the app is pointed at after start-up. */
@RunWith(RobolectricTestRunner::class)
class ViewModelJobsTest {
    @get:Rule
    val backend = BackendRule()

    private fun login() = backend.login()

    private fun balance(): BigDecimal {
        val users = UserStepViewModel()
        // The non-null assertions make a missing user or campus record fail the test.
        return users.userLiveData.next { users.loadUser() }!!.campusUserDO!!.balance
    }

    @Test
    fun smsLoginStoresBothTokens() {
        // Any earlier session is cleared so that the tokens checked come from this login.
        UserSession.clearSession()
        login()
        assertTrue(UserSession.isLogin)
        assertTrue(UserSession.accessToken.isNotEmpty())
        assertTrue(UserSession.refreshToken.isNotEmpty())
        assertNotEquals(UserSession.accessToken, UserSession.refreshToken)
    }

    @Test
    fun versionCheckYieldsTheNewerVersionOrNothing() {
        val upgrade = AppUpgradeViewModel()
        // For version code 1 the server offers 1.1.0. For version code 2 nothing newer exists, so
        // the LiveData is set to null.
        assertEquals("1.1.0", upgrade.upgradeResult.next { upgrade.checkUpgrade(1) }?.versionStr)
        assertNull(upgrade.upgradeResult.next { upgrade.checkUpgrade(2) })
    }

    @Test
    fun expiredTokenPostsLoginExpired() {
        login()
        backend.server.expireAccessTokens()
        var events = 0
        val subscription = RxBus.getInstance().toObservable(LoginExpiredEvent::class.java).subscribe { events++ }
        val users = UserStepViewModel()
        val error = users.userErrorLiveData.next { users.loadUser() }
        subscription.dispose()
        // The -1001 arrives both as the view model's error and as exactly one RxBus event.
        assertEquals(-1001, error?.code)
        assertEquals(1, events)
    }

    @Test
    fun refreshTokenRenewsTheSession() {
        login()
        val expired = UserSession.accessToken
        backend.server.expireAccessTokens()
        val web = TokenRefreshViewModel()
        val renewed = web.accessTokenLiveData.next { web.refreshToken() }
        assertNotEquals(expired, renewed)
        assertEquals(renewed, UserSession.accessToken)
        // The balance load uses the renewed token, so its success shows the server accepts that
        // token. compareTo is used because it ignores scale, which BigDecimal.equals does not.
        assertEquals(0, BigDecimal(20).compareTo(balance()))
    }
}
