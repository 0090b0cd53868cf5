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

/**
 * Loads user info and maps it to the next identification step. User loading and step checking
 * report errors through separate LiveData.
 */
class UserStepViewModel : BaseViewModel() {
    private val stepLiveData: MutableLiveData<IdentificationStepData?> = MutableLiveData()
    private val errorLiveData: MutableLiveData<ApiException?> = MutableLiveData()
    private val userLiveData: MutableLiveData<UserData?> = MutableLiveData()
    private val userErrorLiveData: MutableLiveData<ApiException?> = MutableLiveData()

    /**
     * 加载用户
     */
    fun loadUser() {
        ApiClient.getService().getUserInfo().oneStopService()?.subscribe(object : BaseObserver<UserData?>() {
            override fun onSuccess(data: UserData?) {
                userLiveData.b(data)
            }

            override fun onBusinessError(exception: ApiException) {
                userErrorLiveData.b(exception)
            }
        })
    }

    /**
     * 检查当前用户认证步骤
     */
    fun checkIdentificationStep() {
        // Steps are checked in order: campus, then authentication, then deposit. The first unmet
        // one decides the step that is sent.
        ApiClient.getService().getUserInfo().oneStopService()?.subscribe(object : BaseObserver<UserData?>() {
            override fun onSuccess(data: UserData?) {
                if (data?.userDO?.campus.isNullOrEmpty()) {
                    stepLiveData.b(IdentificationStepData(IdentificationStep.SELECT_CAMPUS))
                } else {
                    // A set campus requires campusDO.name as well. If it is null, the !! throws
                    // inside onSuccess.
                    UserSession.setCampusId(data!!.userDO!!.campus!!)
                    UserSession.setCampusName(data.campusDO?.name!!)
                    if (!data.userDO!!.authed) {
                        stepLiveData.b(IdentificationStepData(IdentificationStep.AUTHENTICATION))
                    } else {
                        // Only an explicit false asks for a deposit. A null campusUserDO falls
                        // through to the final step, and the amount is null when campusDO or its
                        // deposit is missing.
                        if (data.campusUserDO?.deposited == false) {
                            stepLiveData.b(
                                IdentificationStepData(
                                    IdentificationStep.DEPOSIT,
                                    data.campusDO?.deposit?.toDouble()
                                )
                            )
                        } else {
                            // 已认证且已缴纳押金
                            stepLiveData.b(IdentificationStepData(4))
                        }
                    }
                }
            }

            override fun onBusinessError(exception: ApiException) {
                errorLiveData.b(exception)
            }
        })
    }

    fun getStepLiveData(): MutableLiveData<IdentificationStepData?> {
        return stepLiveData
    }

    fun getErrorLiveData(): MutableLiveData<ApiException?> {
        return errorLiveData
    }

    fun getUserLiveData(): MutableLiveData<UserData?> {
        return userLiveData
    }

    fun getUserErrorLiveData(): MutableLiveData<ApiException?> {
        return userErrorLiveData
    }
}
