/*
 * Loads trip pages, one trip's track and one order's cost details, each through its own request.
 * Trip errors have their own holder, while track and details share errorLiveData, so an observer
 * cannot tell which request failed. Each reply replaces the previous value in its holder.
 */
package com.fentera.travelclient.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.OrderDetailsData
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.common.oneStopService

/**
 * The user's finished trips a page at a time, the GPS track of one trip and the cost details of
 * one order. The track and the details share errorLiveData.
 */
class MyTripViewModel : BaseViewModel() {
    val tripsLiveData = MutableLiveData<List<MyTripData>?>()
    val tripsErrorLiveData = MutableLiveData<ApiException>()
    val pathLiveData = MutableLiveData<List<TripPathData?>?>()
    val errorLiveData = MutableLiveData<ApiException>()
    /**
     * Private, and exposed only through the getter below.
     */
    private val orderDetailsLiveData = MutableLiveData<OrderDetailsData>()

    /**
     * Returns the same holder each time, so observers stay attached across reloads.
     */
    fun getOrderDetailsLiveData(): MutableLiveData<OrderDetailsData> {
        return orderDetailsLiveData
    }

    /**
     * Page and size go to the server unchanged; a null reply posts null.
     */
    fun loadTrips(page: Int, size: Int) {
        ApiClient.getService().getMyTrips(page, size).oneStopService()?.subscribe(object : BaseObserver<List<MyTripData>>() {
            override fun onSuccess(data: List<MyTripData>?) {
                tripsLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                tripsErrorLiveData.value = exception
            }
        })
    }

    fun loadTripPath(orderUuid: String) {
        // The list is posted as the server returns it; MapViewModel.drawTripPath drops its null
        // entries.
        ApiClient.getService().getTripPathHistory(orderUuid).oneStopService()?.subscribe(object : BaseObserver<List<TripPathData>>() {
            override fun onSuccess(data: List<TripPathData>?) {
                pathLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }

    /**
     * A null order id is sent as an empty string.
     */
    fun getOrderDetails(orderId: String?) {
        ApiClient.getService().getOrderDetails(orderId.orEmpty()).oneStopService()?.subscribe(object : BaseObserver<OrderDetailsData>() {
            override fun onSuccess(data: OrderDetailsData?) {
                orderDetailsLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                // Shares errorLiveData with the track request.
                errorLiveData.value = exception
            }
        })
    }
}
