/*
 * Each call is one request whose outcome lands in LiveData, but the error slots are shared:
 * reserve, cancelReserve and ringBell all post to bookingError, while getReserveTimes and
 * checkPosition have their own. reserve chains two requests, so observers get the open order in a
 * single bookingData update. When oneStopService returns null, subscribe is skipped and nothing is
 * posted.
 */
package com.fentera.travelclient.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.CheckPositionData
import com.fentera.travelclient.common.data.ReserveTimesData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.enums.BikeAction
import com.fentera.travelclient.common.oneStopService
import io.reactivex.Observable
import java.util.Objects

/**
 * Reserving a bike, cancelling the reservation, ringing the bike's bell and checking whether the
 * bike stands in a return area. A reservation is followed by the open order, whose orderTime is
 * the time left to reach the bike.
 */
class ReserveViewModel : BaseViewModel() {
    val reserveTimes = MutableLiveData<ReserveTimesData?>()
    val reserveError = MutableLiveData<ApiException>()
    val bookingData = MutableLiveData<BikeOrderData?>()
    val bookingError = MutableLiveData<ApiException>()
    val cancelResult = MutableLiveData<Objects?>()
    val checkPositionData = MutableLiveData<CheckPositionData?>()
    /**
     * Nullable, unlike the other error slots, so null can be posted to it.
     */
    val checkPositionError = MutableLiveData<ApiException?>()

    fun getReserveTimes(bike: String?) {
        // A null bike is sent as an empty string, not skipped.
        ApiClient.getService().getReserveTimes(bike.orEmpty()).oneStopService()?.subscribe(object : BaseObserver<ReserveTimesData>() {
            override fun onSuccess(data: ReserveTimesData?) {
                // setValue needs the main thread, so BaseObserver must call back there.
                reserveTimes.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                reserveError.value = exception
            }
        })
    }

    fun reserve(bike: String?, lat: Double, lng: Double) {
        // flatMap checks the creation reply itself, and only code 200 with status true goes on to
        // fetch the open order. Code 200 with status false fails as an ApiException that carries
        // the server's code, msg and data.
        ApiClient.getService().createBikeOrder(bike.orEmpty(), lat, lng)
            .flatMap { res ->
                if (res.code == 200 && res.status) ApiClient.getService().getNotFinishOrder()
                else Observable.error(ApiException(res.code, res.msg, res.data))
            }
            .oneStopService()?.subscribe(object : BaseObserver<BikeOrderData>() {
                override fun onSuccess(data: BikeOrderData?) {
                    bookingData.value = data
                }

                override fun onBusinessError(exception: ApiException) {
                    bookingError.value = exception
                }
            })
    }

    fun cancelReserve(bike: String?) {
        ApiClient.getService().cancelBikeOrder(bike.orEmpty()).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                cancelResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                // Shares bookingError with reserve and ringBell, so observers cannot tell which
                // request failed.
                bookingError.value = exception
            }
        })
    }

    /** Failures show as booking errors; success needs no answer, the bike rings. */
    fun ringBell(bike: String?) {
        // Sends the name of the constant BikeAction.FIND, so renaming that constant changes what
        // the server receives.
        ApiClient.getService().controlBike(bike.orEmpty(), BikeAction.FIND.name).oneStopService()?.subscribe(object : BaseObserver<String>() {
            override fun onSuccess(data: String?) {}

            override fun onBusinessError(exception: ApiException) {
                bookingError.value = exception
            }
        })
    }

    fun checkPosition(data: ReqCheckPositionData) {
        ApiClient.getService().checkBikePosition(data).oneStopService()?.subscribe(object : BaseObserver<CheckPositionData>() {
            // This data is the server's answer, and it shadows the request parameter of the same
            // name.
            override fun onSuccess(data: CheckPositionData?) {
                checkPositionData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                checkPositionError.value = exception
            }
        })
    }
}
