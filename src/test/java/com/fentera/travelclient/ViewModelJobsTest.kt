package com.fentera.travelclient

import com.fentera.baselibrary.bus.RxBus
import com.fentera.stubserver.BackendServer
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.web.login.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The view models against the backend stand-in, which the app is pointed at after start-up. */
@RunWith(RobolectricTestRunner::class)
class ViewModelJobsTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer().start()
        ServerConfig.baseUrl = server.baseUrl()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** Signs in the seeded user (bound campus, deposit paid, balance 20) by SMS code. */
    private fun login(phone: String = "13800000001") {
        val api = ApiClient.getService()
        api.sendRegisterSms(phone).execute()
        val tokens = api.loginWithPhone(phone, server.smsCode(phone)).execute().body()!!.data
        UserSession.accessToken = tokens.accessToken
        UserSession.refreshToken = tokens.refreshToken
        UserSession.isLogin = true
    }

    private fun balance(): BigDecimal {
        val users = UserStepViewModel()
        return users.userLiveData.next { users.loadUser() }!!.campusUserDO!!.balance
    }

    @Test
    fun versionCheckYieldsTheNewerVersionOrNothing() {
        val upgrade = AppUpgradeViewModel()
        assertEquals("1.1.0", upgrade.upgradeResult.next { upgrade.checkUpgrade(1) }?.versionStr)
        assertNull(upgrade.upgradeResult.next { upgrade.checkUpgrade(2) })
    }

    @Test
    fun expiredTokenPostsLoginExpired() {
        login()
        server.expireAccessTokens()
        var events = 0
        val subscription = RxBus.getInstance().toObservable(LoginExpiredEvent::class.java).subscribe { events++ }
        val users = UserStepViewModel()
        val error = users.userErrorLiveData.next { users.loadUser() }
        subscription.dispose()
        assertEquals(-1001, error?.code)
        assertEquals(1, events)
    }

    @Test
    fun refreshTokenRenewsTheSession() {
        login()
        val expired = UserSession.accessToken
        server.expireAccessTokens()
        val web = LoginViewModel()
        val renewed = web.accessTokenLiveData.next { web.login() }
        assertNotEquals(expired, renewed)
        assertEquals(renewed, UserSession.accessToken)
        assertEquals(0, BigDecimal(20).compareTo(balance()))
    }
}
