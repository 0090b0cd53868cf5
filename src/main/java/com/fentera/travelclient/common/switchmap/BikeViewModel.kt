/*
 * Both lookups share detailsObserver, so bikeDetails or bikeFailure changes whichever lookup ran,
 * and observers cannot tell which lookup it was. Renting posts to unlockSuccess or unlockFailure.
 * When oneStopService yields null, subscribe is skipped, no request goes out and no LiveData
 * changes.
 */
package com.fentera.travelclient.common.switchmap

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.UseBikeDetailsData
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

/**
 * Finds a bike by its scanned code or its typed number, then rents it, which unlocks it and starts
 * the ride.
 */
class BikeViewModel : BaseViewModel() {
    val bikeDetails = MutableLiveData<UseBikeDetailsData?>()
    val bikeFailure = MutableLiveData<ApiException>()
    /**
     * Typed java.util.Objects, so observers learn only that unlocking succeeded. The value may be
     * null.
     */
    val unlockSuccess = MutableLiveData<Objects?>()
    val unlockFailure = MutableLiveData<ApiException>()

    fun queryBikeByCode(lat: Double, lng: Double, qrContent: String) {
        // Sends the user's position together with the scanned text.
        ApiClient.getService().getBikeDetailsByQr(lat, lng, qrContent).oneStopService()?.subscribe(detailsObserver())
    }

    fun submitBikeCode(bikeCode: String) {
        ApiClient.getService().getBikeDetailsByCode(bikeCode).oneStopService()?.subscribe(detailsObserver())
    }

    fun unlockBike(bikeUuid: String, lat: Double, lng: Double) {
        ApiClient.getService().rentBike(bikeUuid, lat, lng).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                // setValue needs the main thread, so BaseObserver must call back there.
                unlockSuccess.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                unlockFailure.value = exception
            }
        })
    }

    /**
     * Each call gets a new observer, so no observer is subscribed twice.
     */
    private fun detailsObserver() = object : BaseObserver<UseBikeDetailsData>() {
        override fun onSuccess(data: UseBikeDetailsData?) {
            bikeDetails.value = data
        }

        override fun onBusinessError(exception: ApiException) {
            bikeFailure.value = exception
        }
    }
}
