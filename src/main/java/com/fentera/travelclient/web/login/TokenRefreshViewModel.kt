/*
 * Swaps the stored refresh token for a new token pair through the API. On success both tokens are
 * written to UserSession before accessTokenLiveData is set, so an observer that reads UserSession
 * already sees the new values. Any failure clears the session and posts a single LoginExpiredEvent
 * on RxBus to send the user back to login.
 */
package com.fentera.travelclient.web.login

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.LoginData
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession

/**
 * Exchanges the stored refresh token for new tokens and publishes the new access token to
 * observers.
 */
class TokenRefreshViewModel : BaseViewModel() {

    /**
     * Only set after a successful refresh; failures go out through RxBus instead.
     */
    val accessTokenLiveData = MutableLiveData<String>()

    /**
     * UserSession.refreshToken is read at call time, so the token sent is whatever was stored
     * last.
     */
    fun refreshToken() {
        val observer = object : BaseObserver<LoginData>() {
            override fun onSuccess(data: LoginData?) {
                // A success with no data is handled like a business error: the session is cleared
                // and a re-login is requested.
                if (data == null) {
                    // 去重新登陆
                    UserSession.clearSession()
                    RxBus.getInstance().post(LoginExpiredEvent())
                } else {
                    UserSession.accessToken = data.accessToken
                    UserSession.refreshToken = data.refreshToken
                    accessTokenLiveData.value = data.accessToken
                }
            }

            // The session is cleared for every business error code, -1001 included.
            override fun onBusinessError(exception: ApiException) {
                // 去重新登陆
                UserSession.clearSession()
                // BaseObserver has already posted LoginExpiredEvent for -1001.
                if (exception.code != -1001) RxBus.getInstance().post(LoginExpiredEvent())
            }
        }

        // The call may return null, in which case nothing is subscribed and neither callback runs.
        ApiClient.getService().refreshToken(UserSession.refreshToken)
            .oneStopService()
            ?.subscribe(observer)
    }

}
