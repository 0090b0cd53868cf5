/*
 * Bridges Retrofit calls into coroutines and unwraps the server envelope: awaitResponse suspends
 * until the enqueued call finishes and resumes with its body, and getData then checks code and
 * status before handing back the payload. Network failures are mapped through ExceptionHandler and
 * thrown.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.base.BaseResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

suspend fun <T : Any> retrofit2.Call<T>.awaitResponse(): T {
    return suspendCoroutine<T> { continuation ->
        this.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                continuation.resumeWithException(ExceptionHandler.handleException(t))
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // Retrofit leaves the body null for non-2xx responses, so those end here as a
                // plain RuntimeException, not mapped by ExceptionHandler.
                if (body != null) continuation.resume(body)
                else continuation.resumeWithException(RuntimeException("response body is null"))
            }
        })
    }
}

fun <T : Any> BaseResponse<T>.getData(): T {
    if (code != 200 || !status) throw ExceptionHandler.handleException(ApiException(code = code, msg = msg))
    return data
}
