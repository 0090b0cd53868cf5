/*
 * Requests the support phone number for the current campus. The request is retried and transformed
 * before subscribing, and the raw BaseResponse is checked here instead of being unwrapped by
 * oneStopService.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.retryRequest
import com.fentera.travelclient.common.transform
import com.fentera.travelclient.common.user.UserSession

/**
 * Each request posts to exactly one holder: resultData on success, errorData on failure.
 */
class CustomerPhoneViewModel : BaseViewModel() {

    val resultData = MutableLiveData<String>()
    val errorData = MutableLiveData<ApiException>()

    fun loadCustomerPhone() {
        ApiClient
            .getService()
            .getCustomerPhone(UserSession.campusId)
            .retryRequest()
            .transform()
            .subscribe(object : BaseObserver<BaseResponse<String>>() {
                override fun onSuccess(t: BaseResponse<String>?) {
                    // A reply counts as success only if it is non-null, has code 200 and its
                    // status flag is true.
                    if (t != null && t.code == 200 && t.status) {
                        resultData.value = t.data
                    } else {
                        // A null reply posts code -2019 with an empty message; otherwise the
                        // reply's own code and message are kept, e.g. code 200 with a false status
                        // fails as code 200.
                        errorData.value = ApiException(t?.code ?: -2019, t?.msg ?: "")
                    }
                }

                // Business errors from BaseObserver also go to errorData.
                override fun onBusinessError(e: ApiException) {
                    errorData.value = e
                }
            })
    }
}
