/*
 * Adds charset, app version and client brand headers to every request, read from package data and
 * manifest meta-data through the app-wide context.
 */
package com.fentera.baselibrary.net

import com.fentera.baselibrary.bus.AppContextHolder
import com.fentera.baselibrary.bus.AppUtils
import okhttp3.Interceptor
import okhttp3.Response

internal object CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value the request already had under the same name.
        val request = chain.request().newBuilder()
            .header("charset", "UTF-8")
            .header("app_version", AppUtils.getVersionName(AppContextHolder.context))
            .header("client_brand", AppUtils.getClientBrand(AppContextHolder.context))
            .build()
        return chain.proceed(request)
    }
}
