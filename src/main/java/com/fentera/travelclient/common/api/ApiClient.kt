/*
 * Both getters are synchronized on the object, so no two threads build a service at once, and both
 * share what one built. Each getter keeps its own cached URL, so the two services rebuild
 * independently. Only ApiService passes through TokenInterceptor.
 */
package com.fentera.travelclient.common.api

import com.fentera.baselibrary.net.RetrofitFactory
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.user.UserSession
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Holds the ApiService and the upload service, built from ServerConfig.baseUrl on first use and
 * built again whenever that URL has changed since.
 */
object ApiClient {
    private const val TIMEOUT_SECONDS = 30L

    private var serviceUrl: String? = null
    private var service: ApiService? = null
    private var uploadUrl: String? = null
    private var uploadService: UploadService? = null

    @Synchronized
    fun getService(): ApiService {
        val baseUrl = ServerConfig.baseUrl
        if (service == null || serviceUrl != baseUrl) {
            service = RetrofitFactory.createRetrofit(baseUrl, TIMEOUT_SECONDS, TokenInterceptor)
                .create(ApiService::class.java)
            serviceUrl = baseUrl
        }
        // Non-null here, because the branch above has just set it or it was already set.
        return service!!
    }

    @Synchronized
    fun getUploadService(): UploadService {
        val baseUrl = ServerConfig.baseUrl
        if (uploadService == null || uploadUrl != baseUrl) {
            uploadService = RetrofitFactory.createMultipartRetrofit(baseUrl, TIMEOUT_SECONDS)
                .create(UploadService::class.java)
            uploadUrl = baseUrl
        }
        return uploadService!!
    }

    /**
     * Fills the access_token header that ApiService marks with an empty @Headers entry; requests
     * without that header go out unchanged.
     */
    internal object TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (request.header("access_token") == null) return chain.proceed(request)
            // header replaces the empty placeholder instead of adding a second access_token value.
            // The token is read from UserSession on every request, so a new login takes effect at
            // once.
            return chain.proceed(request.newBuilder().header("access_token", UserSession.accessToken).build())
        }
    }
}
