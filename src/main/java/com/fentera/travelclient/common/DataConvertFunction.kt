/*
 * Maps each server envelope to an Observable for flatMap. Success with data emits that data once,
 * and success with empty data completes without emitting. Any other code becomes an ApiException
 * error carrying the envelope's code, message and data.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.bus.ObjectUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.base.BaseResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * @note: 错误处理转换
 */
object DataConvertFunction : Function<BaseResponse<*>, Observable<*>> {
	override fun apply(res: BaseResponse<*>): Observable<*> {
		return when {
			// Success with empty data completes without emitting, which BaseObserver reports as
			// onSuccess(null).
			res.code == 200 && res.status -> {
				when {
					ObjectUtils.instance.isEmpty(res.data) -> Observable.empty<Any>()
					else -> Observable.just(res.data)
				}
			}
			res.code == -2009 -> Observable.error<Any>(ApiException(res.code, res.msg, res.data))
			else -> Observable.error<Any>(ApiException(res.code, res.msg, res.data))
		}
	}
}
