/*
 * Extensions for BaseResponse streams: oneStopService subscribes upstream on the io scheduler and
 * delivers on the main thread, unwraps each envelope through DataConvertFunction, and then
 * resubscribes once after a socket timeout.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.bus.Logger
import com.fentera.travelclient.common.base.BaseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

fun <T> Observable<BaseResponse<T>>.oneStopService() =
	transform().dataConvert().retryRequest()

fun <T> Observable<BaseResponse<T>>.dataConvert(): Observable<T> = flatMap(DataConvertFunction) as Observable<T>

fun <T> Observable<T>.transform(): Observable<T> =
	this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * 请求超时时最多重试一次
 */
fun <T> Observable<T>.retryRequest(): Observable<T> {
	// Captured once per retryRequest call, so one count is shared by every subscription to the
	// returned Observable; e.g. first timeout: 0 -> 1 and retry; next timeout: error passes on.
	var retryCount = 0
	return this.retryWhen { throwable ->
		throwable.flatMap { error ->
			when (error) {
				is SocketTimeoutException -> {
					if (retryCount < 1) {
						retryCount++
						Logger.instance.logDebug("okhttp request 重试次数 = $retryCount")
						Observable.timer(0, TimeUnit.MILLISECONDS)
					} else Observable.error(error)
				}
				else -> Observable.error(error)
			}
		}
	}
}
