/*
 * Exposes session and app settings as properties, each delegated to a Preference keyed by the
 * property's own name with a typed default. Every read and write goes through the delegate, so no
 * value is held in a field here. clearSession resets only a login-related subset of these keys.
 */
package com.fentera.travelclient.common.user

import com.fentera.baselibrary.bus.LanguageConstants
import com.fentera.baselibrary.bus.Preference

object UserSession {

    /**
     * Each store stays private, so only the delegated property beside it touches that key.
     */
    private val accessTokenStore = Preference("accessToken", "")
    var accessToken: String by accessTokenStore

    private val refreshTokenStore = Preference("refreshToken", "")
    var refreshToken: String by refreshTokenStore

    private val isLoginStore = Preference("isLogin", false)
    var isLogin: Boolean by isLoginStore

    private val campusIdStore = Preference("campusId", "")
    var campusId: String by campusIdStore

    private val campusNameStore = Preference("campusName", "")
    var campusName: String by campusNameStore

    private val userIsHomieStore = Preference("userIsHomie", false)
    var userIsHomie: Boolean by userIsHomieStore

    private val userVipEndTimeStore = Preference("userVipEndTime", "")
    var userVipEndTime: String by userVipEndTimeStore

    /**
     * Long values default to 0, so an unset time reads as zero.
     */
    private val noticeTimeStore = Preference("noticeTime", 0L)
    var noticeTime: Long by noticeTimeStore

    private val homeOtherDataTimeStore = Preference("homeOtherDataTime", 0L)
    var homeOtherDataTime: Long by homeOtherDataTimeStore

    /**
     * The default comes from LanguageConstants, so language holds an Int code.
     */
    private val languageStore = Preference("language", LanguageConstants.chinese)
    var language: Int by languageStore

    private val isFirstStore = Preference("isFirst", true)
    var isFirst: Boolean by isFirstStore

    private val checkUpgradeTimeStore = Preference("checkUpgradeTime", 0L)
    var checkUpgradeTime: Long by checkUpgradeTimeStore

    private val serviceUserIdStore = Preference("serviceUserId", "")
    var serviceUserId: String by serviceUserIdStore

    private val serviceUserPhoneStore = Preference("serviceUserPhone", "")
    var serviceUserPhone: String by serviceUserPhoneStore

    private val phoneSuperLoginInitSuccessStore = Preference("phoneSuperLoginInitSuccess", false)
    var phoneSuperLoginInitSuccess: Boolean by phoneSuperLoginInitSuccessStore

    private val isGeneralFenceStore = Preference("isGeneralFence", false)
    var isGeneralFence: Boolean by isGeneralFenceStore

    /**
     * Sets isLogin false, then blanks the tokens, campus and service phone; serviceUserId,
     * userVipEndTime, userIsHomie, language and the time values keep their stored values.
     */
    fun clearSession() {
        isLogin = false
        accessToken = ""
        refreshToken = ""
        campusId = ""
        campusName = ""
        serviceUserPhone = ""
    }
}
