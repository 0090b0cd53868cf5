package com.fentera.travelclient.identification.viewmodel

import androidx.lifecycle.r
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

class IdentificationViewModel: BaseViewModel() {

    val userLiveData = r<UserDO>()

    val errorLiveData = r<ApiException>()

    val submitLiveData = r<Objects>()

    fun loadUserByCampus(campusId: String) {
        ApiClient.getService().selectCampus(campusId)
            .oneStopService()
            ?.subscribe(object : BaseObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    userLiveData.b(udo)
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.b(exception)
                }
            })
    }

    fun verifyIdCard(idCardId: String, realName: String) {
        ApiClient.getService().verifyIdCard(idCardId, realName)
            .oneStopService()
            ?.subscribe(object : BaseObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    userLiveData.b(udo)
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.b(exception)
                }
            })
    }

    fun submitIdentification(picA: String, picB: String, passportID: String, realName: String) {
        ApiClient.getService().verifyPassport(picA, picB, passportID, realName)
            .oneStopService()
            ?.subscribe(object : BaseObserver<Objects>() {
                override fun onSuccess(objects: Objects?) {
                    submitLiveData.b(objects)
                }

                override fun onBusinessError(exception: ApiException) {
                    errorLiveData.b(exception)
                }
            })
    }

}
