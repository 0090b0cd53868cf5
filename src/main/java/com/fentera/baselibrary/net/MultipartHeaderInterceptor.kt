/*
 * Sets a multipart/form-data Content-Type and overwrites the charset header on each request that
 * passes through it.
 */
package com.fentera.baselibrary.net

import okhttp3.Interceptor
import okhttp3.Response

internal object MultipartHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Content-Type", "multipart/form-data")
            .header("charset", "")
            .build()
        return chain.proceed(request)
    }
}
