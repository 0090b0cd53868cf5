/*
 * Turns the user info from fetchUserInfo into LiveData updates in two ways: loadUser posts the raw
 * result to userLiveData, while checkIdentificationStep derives the next identification step from
 * the same response for stepLiveData. The step check stores the campus id and name in UserSession
 * before it posts any step after campus selection. Each method reports failures on its own error
 * LiveData, so observers of one never see the other's errors.
 */
package com.fentera.travelclient.common.switchmap

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.data.IdentificationStepData
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.identification.IdentificationStep

class UserStepViewModel : BaseViewModel() {
    val stepLiveData: MutableLiveData<IdentificationStepData?> = MutableLiveData()
    val errorLiveData: MutableLiveData<ApiException?> = MutableLiveData()
    val userLiveData: MutableLiveData<UserData?> = MutableLiveData()
    val userErrorLiveData: MutableLiveData<ApiException?> = MutableLiveData()

    /**
     * 加载用户
     */
    fun loadUser() {
        ApiClient.getService().fetchUserInfo().oneStopService()?.subscribe(object : BaseObserver<UserData?>() {
            override fun onSuccess(data: UserData?) {
                userLiveData.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                userErrorLiveData.value = exception
            }
        })
    }

    /**
     * 检查当前用户认证步骤
     */
    fun checkIdentificationStep() {
        ApiClient.getService().fetchUserInfo().oneStopService()?.subscribe(object : BaseObserver<UserData?>() {
            override fun onSuccess(data: UserData?) {
                // A null response, user or campus all count as no campus, which leads to
                // SELECT_CAMPUS.
                if (data?.userDO?.campus.isNullOrEmpty()) {
                    stepLiveData.value = IdentificationStepData(IdentificationStep.SELECT_CAMPUS)
                } else {
                    UserSession.campusId = data!!.userDO!!.campus!!
                    UserSession.campusName = data.campusDO?.name!!
                    // Only an authed user moves past this check; otherwise REAL_NAME is posted,
                    // with the campus already saved.
                    if (!data.userDO!!.authed) {
                        stepLiveData.value = IdentificationStepData(IdentificationStep.REAL_NAME)
                    } else {
                        // Only an explicit false asks for a deposit; a missing campusUserDO or
                        // deposited value falls through to the final step. The deposit amount is
                        // null when the campus or its deposit is missing.
                        if (data.campusUserDO?.deposited == false) {
                            stepLiveData.setValue(
                                IdentificationStepData(
                                    IdentificationStep.DEPOSIT,
                                    data.campusDO?.deposit?.toDouble()
                                )
                            )
                        } else {
                            // 已认证且已缴纳押金
                            stepLiveData.value = IdentificationStepData(4)
                        }
                    }
                }
            }

            override fun onBusinessError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }
}
