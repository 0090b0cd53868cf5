/*
 * Loads the recharge tier configuration on each call. The request passes through oneStopService,
 * success writes rechargeConfig, and business errors write rechargeError, so the UI observes both
 * fields.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.RechargeConfigListData
import com.fentera.travelclient.common.oneStopService

class RechargeConfigViewModel : BaseViewModel() {

    /** 充值档位配置 */
    val rechargeConfig = MutableLiveData<RechargeConfigListData?>()
    val rechargeError = MutableLiveData<ApiException>()

    /** 加载充值档位配置 */
    fun loadRechargeConfig() {
        ApiClient.getService().getRechargeConfig().oneStopService()?.subscribe(object : BaseObserver<RechargeConfigListData>() {
            override fun onSuccess(result: RechargeConfigListData?) {
                // A null result is passed on unchanged, so observers must handle a null config.
                rechargeConfig.value = result
            }

            override fun onBusinessError(error: ApiException) {
                rechargeError.value = error
            }
        })
    }
}
