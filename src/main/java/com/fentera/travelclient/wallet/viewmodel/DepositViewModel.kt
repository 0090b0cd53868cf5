package com.fentera.travelclient.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.DepositApplyRecordData
import com.fentera.travelclient.common.data.DepositApplyRecordListData
import com.fentera.travelclient.common.data.DepositDetailsData
import com.fentera.travelclient.common.data.DepositListData
import com.fentera.travelclient.common.oneStopService
import java.util.Objects

/**
 * Each request posts to a result LiveData on success or to its paired error LiveData on a business
 * error, so a screen has to observe both to learn how a call ended.
 */
class DepositViewModel : BaseViewModel() {
    val depositList = MutableLiveData<List<DepositListData>>()
    val depositListError = MutableLiveData<ApiException>()
    val campusResult = MutableLiveData<Objects>()
    val campusError = MutableLiveData<ApiException>()
    val depositStatusResult = MutableLiveData<Objects>()
    val depositStatusError = MutableLiveData<ApiException>()
    val depositDetails = MutableLiveData<DepositDetailsData>()
    val depositDetailsError = MutableLiveData<ApiException>()
    val depositActionResult = MutableLiveData<Objects>()
    val depositActionError = MutableLiveData<ApiException>()
    val applyRecords = MutableLiveData<List<DepositApplyRecordData>>()
    val applyRecordsError = MutableLiveData<ApiException>()

    fun loadDepositList() {
        // With the safe call, nothing is subscribed when oneStopService returns null, and then
        // neither depositList nor depositListError changes.
        oneStopService(ApiClient.getService().getDepositList())?.subscribe(object : BaseObserver<List<DepositListData>>() {
            override fun onSuccess(data: List<DepositListData>?) {
                depositList.b(data)
            }

            override fun onBusinessError(exception: ApiException) {
                depositListError.b(exception)
            }
        })
    }

    fun loadCampus(campusId: String) {
        oneStopService(ApiClient.getService().requestCampus(campusId))?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                campusResult.b(data)
            }

            override fun onBusinessError(exception: ApiException) {
                campusError.b(exception)
            }
        })
    }

    fun selectCampus(campusId: String) {
    }

    fun loadDepositStatus() {
        oneStopService(ApiClient.getService().getDepositStatus())?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                depositStatusResult.b(data)
            }

            override fun onBusinessError(exception: ApiException) {
                depositStatusError.b(exception)
            }
        })
    }

    /**
     * The defaults ask for page 1 with 20 records. page and size are passed through unchanged, so
     * callers decide where numbering starts.
     */
    fun loadApplyRecords(page: Int = 1, size: Int = 20) {
        oneStopService(ApiClient.getService().getDepositApplyRecords(page, size))?.subscribe(object : BaseObserver<DepositApplyRecordListData>() {
            override fun onSuccess(data: DepositApplyRecordListData?) {
                // Only the list field is forwarded; a null body or a missing list gives null here,
                // not an empty list.
                applyRecords.b(data?.list)
            }

            override fun onBusinessError(exception: ApiException) {
                applyRecordsError.b(exception)
            }
        })
    }

    fun loadDepositDetails() {
        oneStopService(ApiClient.getService().getDepositDetails())?.subscribe(object : BaseObserver<DepositDetailsData>() {
            override fun onSuccess(data: DepositDetailsData?) {
                depositDetails.b(data)
            }

            override fun onBusinessError(exception: ApiException) {
                depositDetailsError.b(exception)
            }
        })
    }
}
