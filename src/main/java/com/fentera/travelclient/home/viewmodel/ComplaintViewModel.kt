/*
 * Loads the user's complaints one page per call and a single complaint's details, each with its
 * own pair of holders for data and error. A list or detail result replaces the previous value, so
 * the screen gets the most recently finished request.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.ComplainListData
import com.fentera.travelclient.common.data.MyMessageDetailData
import com.fentera.travelclient.common.oneStopService

/**
 * The user's complaints a page at a time, and the details of one with how it was handled.
 */
class ComplaintViewModel : BaseViewModel() {
    val complaintList = MutableLiveData<List<ComplainListData>?>()
    val listError = MutableLiveData<ApiException>()
    val complainDetail = MutableLiveData<MyMessageDetailData?>()
    val detailError = MutableLiveData<ApiException>()

    /**
     * With no arguments the first page of 20 is requested.
     */
    fun loadComplaints(page: Int = 1, size: Int = 20) {
        ApiClient.getService().getComplainPage(page, size).oneStopService()?.subscribe(object : BaseObserver<List<ComplainListData>>() {
            override fun onSuccess(data: List<ComplainListData>?) {
                // A null reply is posted as null, which the nullable holder allows.
                complaintList.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                listError.value = exception
            }
        })
    }

    fun loadComplainDetail(uuid: String) {
        // The uuid is passed as given and the reply, null or not, replaces the previous detail.
        ApiClient.getService().getComplainDetail(uuid).oneStopService()?.subscribe(object : BaseObserver<MyMessageDetailData>() {
            override fun onSuccess(data: MyMessageDetailData?) {
                complainDetail.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                detailError.value = exception
            }
        })
    }
}
