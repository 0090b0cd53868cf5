/*
 * Sends the installed version code to the server and posts the reply or business error. Each call
 * makes a new request and its reply replaces the last result.
 */
package com.fentera.travelclient.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.oneStopService

/**
 * Asks the server for a version newer than the installed one; upgradeResult gets it, or null when
 * there is none.
 */
class AppUpgradeViewModel : BaseViewModel() {
    val upgradeResult = MutableLiveData<AppVersionData?>()
    val upgradeError = MutableLiveData<ApiException>()

    fun checkUpgrade(versionCode: Long) {
        // The code is sent as given, and a null reply is posted as null, meaning no newer version.
        ApiClient.getService().checkVersion(versionCode).oneStopService()?.subscribe(object : BaseObserver<AppVersionData>() {
            override fun onSuccess(data: AppVersionData?) {
                upgradeResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                upgradeError.value = exception
            }
        })
    }
}
