/*
 * Two independent requests, each with its own result and error LiveData, so a campus failure never
 * clears a loaded deposit and a deposit failure never clears the campus list. When oneStopService
 * yields null, subscribe is skipped and no request is sent.
 */
package com.fentera.travelclient.common.switchmap

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession
import java.math.BigDecimal

/**
 * The campuses near a point to choose from, and the deposit the user's campus asks for.
 */
class CampusDepositViewModel : BaseViewModel() {
    val campusLiveData = MutableLiveData<List<CampusData>?>()
    val campusErrorLiveData = MutableLiveData<ApiException>()
    val depositLiveData = MutableLiveData<BigDecimal?>()
    val depositErrorLiveData = MutableLiveData<ApiException>()

    fun loadCampusList(lat: Double, lng: Double) {
        ApiClient.getService().getNearbyCampusList(lat, lng).oneStopService()?.subscribe(object : BaseObserver<List<CampusData>>() {
            override fun onSuccess(data: List<CampusData>?) {
                // A null list from the server is posted as null, not as an empty list.
                campusLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                campusErrorLiveData.value = exception
            }
        })
    }

    fun loadDeposit() {
        // UserSession.campusId is read at call time, so the deposit is for whichever campus is
        // bound at that moment.
        ApiClient.getService().getDepositInfo(UserSession.campusId).oneStopService()?.subscribe(object : BaseObserver<BigDecimal>() {
            override fun onSuccess(data: BigDecimal?) {
                // setValue needs the main thread, so BaseObserver must call back there.
                depositLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                depositErrorLiveData.value = exception
            }
        })
    }
}
