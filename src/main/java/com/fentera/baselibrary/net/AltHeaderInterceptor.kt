package com.fentera.baselibrary.net

import com.fentera.baselibrary.bus.AppContextHolder
import com.fentera.baselibrary.bus.AppUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This uses the same three header values as CommonHeaderInterceptor, so a change to one should be
 * made in both.
 */
internal object AltHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("charset", "UTF-8")
            .header("app_version", AppUtils.getVersionName(AppContextHolder.instance.context))
            .header("client_brand", AppUtils.getClientBrand(AppContextHolder.instance.context))
            .build()
        return chain.proceed(request)
    }
}
