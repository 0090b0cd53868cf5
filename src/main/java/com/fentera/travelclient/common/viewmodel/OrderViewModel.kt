/*
 * The local campus id changes only after the server accepts the switch. A failed switch leaves
 * UserSession untouched and posts to settleError instead. When oneStopService yields null, no
 * request goes out.
 */
package com.fentera.travelclient.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession
import java.util.Objects

/**
 * Settles a campus mismatch (-2020) by switching the user to the campus they are in.
 */
class OrderViewModel : BaseViewModel() {
    val settleResult = MutableLiveData<Objects?>()
    val settleError = MutableLiveData<ApiException>()

    fun settleOrder(campus: String) {
        ApiClient.getService().switchCampus(campus).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                // Updated before settleResult fires, so its observers already see the new campus.
                UserSession.campusId = campus
                settleResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                settleError.value = exception
            }
        })
    }
}
