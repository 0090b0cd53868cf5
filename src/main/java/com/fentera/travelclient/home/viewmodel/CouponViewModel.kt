/*
 * Fetches one page of coupons per call, posting the page to couponList or the business error to
 * couponListError.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.oneStopService

/**
 * The user's coupons, one page per call.
 */
class CouponViewModel : BaseViewModel() {
    val couponList = MutableLiveData<CouponListData>()
    val couponListError = MutableLiveData<ApiException>()

    /**
     * Page and size are passed straight to the server; each call's reply replaces the previous
     * page.
     */
    fun loadCouponList(page: Int, size: Int) {
        ApiClient.getService().getCouponPage(page, size).oneStopService()?.subscribe(object : BaseObserver<CouponListData>() {
            override fun onSuccess(data: CouponListData?) {
                couponList.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                couponListError.value = exception
            }
        })
    }
}
