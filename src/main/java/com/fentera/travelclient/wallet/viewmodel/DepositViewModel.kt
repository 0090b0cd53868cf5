/*
 * Backs the deposit screens: it loads the deposit list, the current deposit's details and the
 * history of refund applications, and it sends refund applications and cancellations. Every method
 * calls one ApiClient endpoint, passes it through oneStopService, and from a BaseObserver callback
 * writes either a success LiveData or its paired error LiveData. depositActionResult and
 * depositActionError collect the outcomes of both applyRefundFromDetails and cancelRefund, so one
 * observer on that pair hears about either action. The applyRefund pair reports only its own call,
 * while cancelRefund also writes its own pair.
 */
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

class DepositViewModel : BaseViewModel() {
    val depositList = MutableLiveData<List<DepositListData>>()
    val depositListError = MutableLiveData<ApiException>()
    /**
     * Receives results only from applyRefund, not from applyRefundFromDetails, although both send
     * the same applyDeposit request.
     */
    val applyRefundResult = MutableLiveData<Objects>()
    val applyRefundError = MutableLiveData<ApiException>()
    val cancelRefundResult = MutableLiveData<Objects>()
    val cancelRefundError = MutableLiveData<ApiException>()
    val depositDetails = MutableLiveData<DepositDetailsData>()
    val depositDetailsError = MutableLiveData<ApiException>()
    /**
     * Written by both applyRefundFromDetails and cancelRefund, so an observer cannot tell from
     * this field alone which action finished.
     */
    val depositActionResult = MutableLiveData<Objects>()
    val depositActionError = MutableLiveData<ApiException>()
    val applyRecords = MutableLiveData<List<DepositApplyRecordData>>()
    val applyRecordsError = MutableLiveData<ApiException>()

    fun loadDepositList() {
        ApiClient.getService().getDepositList().oneStopService()?.subscribe(object : BaseObserver<List<DepositListData>>() {
            override fun onSuccess(data: List<DepositListData>?) {
                depositList.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                depositListError.value = exception
            }
        })
    }

    fun applyRefund(campusId: String) {
        ApiClient.getService().applyDeposit(campusId).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                applyRefundResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                applyRefundError.value = exception
            }
        })
    }

    /**
     * Sends the same applyDeposit request as applyRefund, but reports to the depositAction pair,
     * so observers of the applyRefund pair are not notified by this call.
     */
    fun applyRefundFromDetails(campusId: String) {
        ApiClient.getService().applyDeposit(campusId).oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                depositActionResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                depositActionError.value = exception
            }
        })
    }

    fun cancelRefund() {
        ApiClient.getService().cancelDepositApply().oneStopService()?.subscribe(object : BaseObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                // Both pairs are written on success, and again on error below, so observers of
                // either cancelRefundResult or depositActionResult learn that the cancellation
                // finished.
                cancelRefundResult.value = data
                depositActionResult.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                cancelRefundError.value = exception
                depositActionError.value = exception
            }
        })
    }

    /**
     * The defaults request the first page of 20. Only the list inside the response is published,
     * and a null response gives null.
     */
    fun loadApplyRecords(page: Int = 1, size: Int = 20) {
        ApiClient.getService().getDepositApplyList(page, size).oneStopService()?.subscribe(object : BaseObserver<DepositApplyRecordListData>() {
            override fun onSuccess(data: DepositApplyRecordListData?) {
                applyRecords.value = data?.list
            }

            override fun onBusinessError(exception: ApiException) {
                applyRecordsError.value = exception
            }
        })
    }

    fun loadDepositDetails() {
        ApiClient.getService().getCurrentDeposit().oneStopService()?.subscribe(object : BaseObserver<DepositDetailsData>() {
            override fun onSuccess(data: DepositDetailsData?) {
                // No argument is sent, so the details are whatever getCurrentDeposit returns; each
                // call replaces the previous value.
                depositDetails.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                depositDetailsError.value = exception
            }
        })
    }
}
