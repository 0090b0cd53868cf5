/*
 * Publishes the message screen's data as LiveData: notices, carousel notices, a paged message list
 * and a single message detail. Each load method sends a request through ApiClient and
 * oneStopService, then writes the result into a field from its callbacks. Calls are independent,
 * and each result replaces the previous value. Notice loading has no error field, while business
 * errors for the list and the detail go to messageError and detailError.
 */
package com.fentera.travelclient.home.viewmodel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.MyMessageData
import com.fentera.travelclient.common.data.MyMessageDetailData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession

class MessageViewModel : BaseViewModel() {

    /** 通知公告 */
    val noticeList = MutableLiveData<List<NoticeData>?>()

    /**
     * Filled from getCarouselNotices for the same campus as noticeList.
     */
    val popupNoticeList = MutableLiveData<List<NoticeData>?>()

    private val unreadCount = MutableLiveData<Int?>()

    /** 消息列表 */
    val messageList = MutableLiveData<List<MyMessageData>?>()
    val messageError = MutableLiveData<ApiException>()

    /** 消息详情 */
    val messageDetail = MutableLiveData<MyMessageDetailData?>()
    val detailError = MutableLiveData<ApiException>()

    /** 加载通知 — 同时拉两个接口 */
    fun loadNotices() {
        // mergeArrayDelayError runs both requests at once and holds back any error until both
        // finish, so one failing request does not stop the other from setting its LiveData. The
        // map calls write the values as side effects, and NoopObserver then drops the emitted Unit
        // and any error.
        Observable.mergeArrayDelayError(
            ApiClient.getService().getNoticeList(UserSession.campusId).oneStopService()?.map { noticeList.value = it },
            ApiClient.getService().getCarouselNotices(UserSession.campusId).oneStopService()?.map { popupNoticeList.value = it }
        ).subscribe(NoopObserver())
    }

    /** 加载消息列表 */
    fun loadMessages(page: Int = 1, pageSize: Int = 20) {
        // Each call overwrites messageList instead of appending to it. For example,
        // loadMessages(2) asks for page 2 with 20 items and replaces the list shown for page 1.
        ApiClient.getService().getMessagePage(page, pageSize).oneStopService()?.subscribe(object : BaseObserver<List<MyMessageData>>() {
            override fun onSuccess(result: List<MyMessageData>?) { messageList.value = result }
            override fun onBusinessError(error: ApiException) { messageError.value = error }
        })
    }

    /** 加载消息详情 */
    fun loadMessageDetail(uuid: String) {
        ApiClient.getService().getMessageDetail(uuid).oneStopService()?.subscribe(object : BaseObserver<MyMessageDetailData>() {
            override fun onSuccess(result: MyMessageDetailData?) { messageDetail.value = result }
            override fun onBusinessError(error: ApiException) { detailError.value = error }
        })
    }

    /** 结果已在 map 中分发，这里只负责订阅 */
    private class NoopObserver : Observer<Any> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: Any) {}
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }
}
