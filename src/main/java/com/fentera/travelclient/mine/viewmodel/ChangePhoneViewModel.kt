/*
 * Runs the two phone change requests, each posting to its own result and error holders. The result
 * type carries no data that is used, so a posted value only signals that the step succeeded.
 */
package com.fentera.travelclient.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

/**
 * Changing the bound phone takes two steps: the current phone is confirmed, then the new phone
 * with the SMS code sent to it.
 */
class ChangePhoneViewModel : BaseViewModel() {
    /**
     * The value may be null; observers should react to the posting itself.
     */
    val verifyResult = MutableLiveData<Objects?>()
    val verifyError = MutableLiveData<ApiException>()
    val changeResult = MutableLiveData<Objects?>()
    val changeError = MutableLiveData<ApiException>()

    fun sendCurrentPhoneSms(oldPhone: String) {
        // Only the current phone is sent; its reply goes to verifyResult.
        ApiClient.getService().verifyOldPhone(oldPhone).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                verifyResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                verifyError.value = exception
            }
        })
    }

    fun changePhone(code: String, phone: String) {
        // The new phone and its SMS code go in one request; this does not check that the first
        // step succeeded.
        ApiClient.getService().verifyNewPhone(code, phone).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                changeResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                changeError.value = exception
            }
        })
    }
}
