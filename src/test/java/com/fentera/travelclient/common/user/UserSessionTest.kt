/*
 * Checks UserSession persistence. Each property reads and writes a key in the private "preference"
 * SharedPreferences and has a default when the key is absent. clearSession resets only the login
 * flag, both tokens, the campus and the service phone.
 */
package com.fentera.travelclient.common.user

import android.content.Context
import com.fentera.baselibrary.bus.LanguageConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {

    @Test
    fun settingsPersistInSharedPreferencesWithTheirDefaults() {
        // The defaults on a fresh install are Chinese, first run, and an empty token.
        assertEquals(LanguageConstants.chinese, UserSession.language)
        assertTrue(UserSession.isFirst)
        assertEquals("", UserSession.accessToken)

        UserSession.accessToken = "token-1"
        UserSession.isLogin = true
        UserSession.language = LanguageConstants.english
        UserSession.checkUpgradeTime = 42L

        // The values are read straight from SharedPreferences, under the same key names as the
        // properties.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
        assertEquals("token-1", prefs.getString("accessToken", null))
        assertTrue(prefs.getBoolean("isLogin", false))
        // The language is stored as an Int.
        assertEquals(LanguageConstants.english, prefs.getInt("language", -1))
        assertEquals(42L, prefs.getLong("checkUpgradeTime", 0L))
    }

    @Test
    fun clearSessionResetsOnlyLoginTokensCampusAndServicePhone() {
        // Every field gets a non-default value first, so a kept value can be told apart from a
        // reset one.
        UserSession.isLogin = true
        UserSession.accessToken = "a"
        UserSession.refreshToken = "r"
        UserSession.campusId = "c1"
        UserSession.campusName = "East"
        UserSession.serviceUserPhone = "13800000000"
        UserSession.serviceUserId = "u1"
        UserSession.language = LanguageConstants.english
        UserSession.isFirst = false
        UserSession.userVipEndTime = "2030-01-01"
        UserSession.noticeTime = 7L

        UserSession.clearSession()

        assertFalse(UserSession.isLogin)
        assertEquals("", UserSession.accessToken)
        assertEquals("", UserSession.refreshToken)
        assertEquals("", UserSession.campusId)
        assertEquals("", UserSession.campusName)
        assertEquals("", UserSession.serviceUserPhone)
        // serviceUserId is kept even though serviceUserPhone, set alongside it, is cleared.
        assertEquals("u1", UserSession.serviceUserId)
        assertEquals(LanguageConstants.english, UserSession.language)
        assertFalse(UserSession.isFirst)
        assertEquals("2030-01-01", UserSession.userVipEndTime)
        assertEquals(7L, UserSession.noticeTime)
    }
}
