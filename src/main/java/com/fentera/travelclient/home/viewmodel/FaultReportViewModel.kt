/*
 * Fetches the list of fault types and submits a fault report through ApiClient's service. Each
 * call's outcome lands in a pair of LiveData fields: one for the value passed to onSuccess and one
 * for the ApiException passed to onBusinessError. Both calls subscribe only when oneStopService
 * returns a non-null stream, so a null there posts nothing at all. The two requests are
 * independent and share no state beyond the LiveData they write to.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.FaultTypeData
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

class FaultReportViewModel : BaseViewModel() {

    val faultTypes = MutableLiveData<List<FaultTypeData>>()
    val faultTypesError = MutableLiveData<ApiException>()
    val submitResult = MutableLiveData<Objects>()
    val submitError = MutableLiveData<ApiException>()

    fun loadFaultTypes() {
        ApiClient.getService()
            .getFaultTypes()
            .oneStopService()
            ?.subscribe(object : BaseObserver<List<FaultTypeData>>() {
                override fun onSuccess(t: List<FaultTypeData>?) {
                    // A null list from the server is posted as null, so observers of faultTypes
                    // must handle it.
                    faultTypes.value = t
                }

                override fun onBusinessError(e: ApiException) {
                    faultTypesError.value = e
                }
            })
    }

    /**
     * The arguments go to addFeedback unchanged. files may be null.
     */
    fun submitFault(bikeCode: String, content: String, typeList: List<Int>, files: List<String>?) {
        // Nothing is checked here; submitResult or submitError is the only signal of how the
        // request ended.
        ApiClient.getService()
            .addFeedback(bikeCode, content, typeList, files)
            .oneStopService()
            ?.subscribe(object : BaseObserver<Objects>() {
                override fun onSuccess(t: Objects?) {
                    submitResult.value = t
                }

                override fun onBusinessError(e: ApiException) {
                    submitError.value = e
                }
            })
    }
}
