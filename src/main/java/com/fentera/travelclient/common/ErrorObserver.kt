/*
 * Observer that ignores items and completion and only reports failures. Each throwable is
 * converted through ExceptionHandler into an ApiException for onBusinessError.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * http错误信息处理
 */
abstract class ErrorObserver<T> : Observer<T> {
    private var disposable: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onNext(t: T & Any) {}

    override fun onError(e: Throwable) {
        onBusinessError(ExceptionHandler.handleException(e))
    }

    abstract fun onBusinessError(error: ApiException)

    override fun onComplete() {}
}
