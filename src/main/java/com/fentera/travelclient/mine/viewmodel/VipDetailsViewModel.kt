/*
 * Fetches the VIP package details from the API on each loadVipDetails call and reports the outcome
 * through two LiveData fields: the data, which may be null, on success, or the ApiException on a
 * business error.
 */
package com.fentera.travelclient.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.VipDetailsData
import com.fentera.travelclient.common.oneStopService

/**
 * The VIP packages on sale at the user's campus; null details mean the campus has none.
 */
class VipDetailsViewModel : BaseViewModel() {
    val vipDetailsLiveData = MutableLiveData<VipDetailsData?>()
    val errorLiveData = MutableLiveData<ApiException>()

    fun loadVipDetails() {
        // If oneStopService returns null, nothing is subscribed and neither LiveData changes.
        ApiClient.getService().getVipDetails().oneStopService()?.subscribe(object : BaseObserver<VipDetailsData>() {
            override fun onSuccess(data: VipDetailsData?) {
                // Assigning value instead of calling postValue requires this callback to run on
                // the main thread.
                vipDetailsLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }
}
