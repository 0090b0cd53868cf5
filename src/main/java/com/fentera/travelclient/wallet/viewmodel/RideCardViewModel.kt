/*
 * Loads ride-card data for the wallet: the general ride-card info and the list of campus ride
 * cards. Each load calls one ApiClient endpoint through oneStopService and subscribes a
 * BaseObserver. That observer publishes the result to a public LiveData, or a business error to
 * the paired error LiveData, so screens observe the pair to learn the outcome. The two loads are
 * independent and may be called in any order.
 */
package com.fentera.travelclient.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.data.RideCardInfoData
import com.fentera.travelclient.common.data.UserRideCardData
import com.fentera.travelclient.common.oneStopService

class RideCardViewModel : BaseViewModel() {
    val rideCardInfo = MutableLiveData<RideCardInfoData>()
    val rideCardInfoError = MutableLiveData<ApiException>()
    val rideCards = MutableLiveData<List<RideCardData>>()
    val rideCardsError = MutableLiveData<ApiException>()
    private val userRideCards = MutableLiveData<List<UserRideCardData>>()
    private val userRideCardsError = MutableLiveData<ApiException>()

    fun loadRideCardInfo() {
        ApiClient.getService().getRideCardInfo().oneStopService()?.subscribe(object : BaseObserver<RideCardInfoData>() {
            override fun onSuccess(data: RideCardInfoData?) {
                // Each success replaces the previous value, and LiveData delivers that latest
                // value to an observer that subscribes after the load.
                rideCardInfo.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                rideCardInfoError.value = exception
            }
        })
    }

    fun loadRideCards() {
        ApiClient.getService().getRideCampusCards().oneStopService()?.subscribe(object : BaseObserver<List<RideCardData>>() {
            override fun onSuccess(data: List<RideCardData>?) {
                // The campus card list is published as the response gives it; null arrives as
                // null, not as an empty list.
                rideCards.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                rideCardsError.value = exception
            }
        })
    }

}
