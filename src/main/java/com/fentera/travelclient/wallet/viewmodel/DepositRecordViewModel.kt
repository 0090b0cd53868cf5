/*
 * Holds LiveData for two wallet record lists and the requests that fill them. Each load method
 * calls one ApiClient service endpoint, passes it through oneStopService and subscribes a
 * BaseObserver. Its onSuccess sets the data LiveData, and its onBusinessError sets the paired
 * error LiveData, so a screen observes both fields of a pair to learn the outcome. The two loads
 * are independent and share no state.
 */
package com.fentera.travelclient.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.DepositRecordData
import com.fentera.travelclient.common.data.DepositRecordListData
import com.fentera.travelclient.common.data.OrderRecordPageData
import com.fentera.travelclient.common.oneStopService

class DepositRecordViewModel : BaseViewModel() {
    val orderRecord = MutableLiveData<OrderRecordPageData>()
    val orderRecordError = MutableLiveData<ApiException>()
    val depositRecords = MutableLiveData<List<DepositRecordListData>>()
    val depositRecordsError = MutableLiveData<ApiException>()

    /**
     * When pageSize is left out, 20 is sent to getMoneyBill unchanged.
     */
    fun loadOrderRecord(pageToken: String, pageSize: Int = 20) {
        // The order record is paged by a String token, unlike the numeric page and size of
        // loadDepositRecords.
        ApiClient.getService().getMoneyBill(pageToken, pageSize).oneStopService()?.subscribe(object : BaseObserver<OrderRecordPageData>() {
            override fun onSuccess(data: OrderRecordPageData?) {
                // Setting value rather than calling postValue requires this callback to run on the
                // main thread.
                orderRecord.value = data
            }

            override fun onBusinessError(exception: ApiException) {
                orderRecordError.value = exception
            }
        })
    }

    fun loadDepositRecords(page: Int, size: Int) {
        ApiClient.getService().getDepositRecords(page, size).oneStopService()?.subscribe(object : BaseObserver<DepositRecordData>() {
            override fun onSuccess(data: DepositRecordData?) {
                // Only the inner data list is published, and a null response yields null rather
                // than an empty list.
                depositRecords.value = data?.data
            }

            override fun onBusinessError(exception: ApiException) {
                depositRecordsError.value = exception
            }
        })
    }
}
