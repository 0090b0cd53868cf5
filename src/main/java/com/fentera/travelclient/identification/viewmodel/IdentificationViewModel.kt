/*
 * Sends identity requests (campus binding, ID card verification and passport verification) through
 * ApiClient and publishes the results as LiveData for an observing screen. The campus and ID card
 * calls both send the returned UserDO to userLiveData, so that stream alone does not show which
 * request succeeded. Passport results go to submitLiveData. A business error from any of the three
 * requests goes to errorLiveData. Each request passes through oneStopService, and nothing is
 * subscribed when that returns null.
 */
package com.fentera.travelclient.identification.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

class IdentificationViewModel: BaseViewModel() {

    val userLiveData = MutableLiveData<UserDO>()

    val errorLiveData = MutableLiveData<ApiException>()

    /**
     * Holds java.util.Objects values, the same type as the BaseObserver used for passport
     * submission.
     */
    val submitLiveData = MutableLiveData<Objects>()

    fun selectCampus(campusId: String) {
        ApiClient.getService().bindCampus(campusId)
            .oneStopService()
            ?.subscribe(object : BaseObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    // LiveData.setValue must be called on the main thread, so this relies on the
                    // observer being called there.
                    userLiveData.value = udo
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.value = exception
                }
            })
    }

    fun submitIdCard(idCardId: String, realName: String) {
        ApiClient.getService().submitIdCardAuth(idCardId, realName)
            .oneStopService()
            ?.subscribe(object : BaseObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    userLiveData.value = udo
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.value = exception
                }
            })
    }

    /**
     * picA and picB are passed through unchanged with the passport number and real name; success
     * stores the response body, not a UserDO.
     */
    fun submitPassport(picA: String, picB: String, passportID: String, realName: String) {
        ApiClient.getService().submitPassportAuth(picA, picB, passportID, realName)
            .oneStopService()
            ?.subscribe(object : BaseObserver<Objects>() {
                override fun onSuccess(objects: Objects?) {
                    submitLiveData.value = objects
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.value = exception
                }
            })
    }

}
