/*
 * Fetches the unpaid order for one id and posts either the order to orderLiveData or a business
 * error to errorLiveData. Each call starts its own subscription, and the last reply to arrive is
 * what the holders show.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.oneStopService

/**
 * A returned ride that waits to be paid: its cost items and the discounts the user may choose.
 */
class BikeOrderViewModel : BaseViewModel() {
    val orderLiveData = MutableLiveData<BikeOrderData>()
    val errorLiveData = MutableLiveData<ApiException>()

    fun loadOrder(orderId: String?) {
        // A null id is sent as an empty string; when oneStopService yields null, nothing is
        // subscribed and neither holder is posted.
        ApiClient.getService().getOrderNeedPay(orderId.orEmpty()).oneStopService()?.subscribe(object : BaseObserver<BikeOrderData>() {
            override fun onSuccess(data: BikeOrderData?) {
                orderLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }
}
