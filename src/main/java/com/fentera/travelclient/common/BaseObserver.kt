package com.fentera.travelclient.common

import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.event.LoginExpiredEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @note: 封装Rxjava2的Observer
 */
abstract class BaseObserver<T> : Observer<T> {
    /**
     * Records whether onNext or onError ran, so onComplete can report a stream that finished with
     * no item.
     */
    private var hasEmitted = false
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(o: T & Any) {
        o?.let {
            hasEmitted = true
            onSuccess(o)
        }
    }

    override fun onError(e: Throwable) {
        val apiException = ExceptionHandler.handleException(e)
        // Code -1001 replaces the message with a login-expired prompt and posts LoginExpiredEvent
        // before the error reaches the subclass.
        apiException.code?.let {
            if (it == -1001) {
                apiException.errorMessage = "登录过期，请重新登录"
                RxBus.getInstance().post(LoginExpiredEvent())
            }
        }
        onBusinessError(apiException)
        hasEmitted = true
    }

    /**
     * An empty completion reaches subclasses as onSuccess(null). The flag then resets so the
     * observer can be reused.
     */
    override fun onComplete() {
        if (!hasEmitted) {
            onSuccess(null)
        }
        hasEmitted = false
    }

    abstract fun onSuccess(data: T?)
    abstract fun onBusinessError(error: ApiException)
}
