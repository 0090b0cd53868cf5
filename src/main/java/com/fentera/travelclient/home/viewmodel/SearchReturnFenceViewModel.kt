/*
 * Searches return fences for the current campus and a bike type around a given position. Matches
 * are published to fenceList and business errors to fenceError. An empty keyword clears the list
 * locally without sending any request.
 */
package com.fentera.travelclient.home.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.common.dataConvert
import com.fentera.travelclient.common.user.UserSession

class SearchReturnFenceViewModel : BaseViewModel() {

    /** 搜索结果列表，keyword 为空时为 null */
    val fenceList = MutableLiveData<List<SearchReturnFenceData>?>()
    val fenceError = MutableLiveData<ApiException>()

    /** 搜索还车围栏（keyword 为空时清空结果） */
    fun searchReturnFences(keyword: String?, bikeTypeId: String, lat: Double, lng: Double) {
        // A null or empty keyword sets fenceList to null and skips the call. A whitespace-only
        // keyword is not empty, so it is still sent, and after this check keyword is smart-cast to
        // a non-null String.
        if (keyword.isNullOrEmpty()) {
            fenceList.value = null
            return
        }
        // The request runs on the io scheduler and delivers results on the main thread, which the
        // value assignments in the callbacks require.
        ApiClient.getService().searchFences(UserSession.campusId, bikeTypeId, keyword, lat, lng)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .dataConvert()
            .subscribe(object : BaseObserver<List<SearchReturnFenceData>>() {
                override fun onSuccess(result: List<SearchReturnFenceData>?) { fenceList.value = result }
                override fun onBusinessError(error: ApiException) { fenceError.value = error }
            })
    }
}
