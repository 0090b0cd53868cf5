/*
 * Builds Retrofit instances that use RxJava2 call adapters and Gson conversion over an OkHttp
 * client set up here. The factory methods differ only in the client. The standard clients add
 * CommonHeaderInterceptor and, if given, a caller's token interceptor; the multipart client adds
 * only MultipartHeaderInterceptor. Each client uses one timeout value for connect, read and write.
 * A new client and Retrofit are built on every call, so callers keep the result rather than
 * calling again for each request.
 */
package com.fentera.baselibrary.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 工厂，统一创建 OkHttp 客户端
 */
object RetrofitFactory {

    /** 标准模式：超时时间可配置，带通用头 + Token 头 */
    fun createRetrofit(
        baseUrl: String,
        timeoutSeconds: Long,
        tokenInterceptor: Interceptor
    ): Retrofit {
        // The common header interceptor is added before the token interceptor, so the token
        // interceptor sees a request that already carries those headers.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createClient(timeoutSeconds, tokenInterceptor))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** 标准模式，不带 Token 拦截器 */
    fun createRetrofitWithoutInterceptor(
        baseUrl: String,
        timeoutSeconds: Long
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createClient(timeoutSeconds, null))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** 上传模式：multipart 请求头 */
    fun createMultipartRetrofit(baseUrl: String, timeoutSeconds: Long): Retrofit {
        // Unlike the two methods above, this client comes from createClientWithOptions with
        // multipart set to true.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createClientWithOptions(timeoutSeconds, null, multipart = true, extraInterceptor = null))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun createClient(timeoutSeconds: Long, tokenInterceptor: Interceptor?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // One value sets all three limits: 30 gives a 30-second connect, read and write timeout
        // each.
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        builder.addInterceptor(CommonHeaderInterceptor)
        if (tokenInterceptor != null) {
            builder.addInterceptor(tokenInterceptor)
        }
        return builder.build()
    }

    private fun createClientWithOptions(
        timeoutSeconds: Long,
        tokenInterceptor: Interceptor?,
        multipart: Boolean,
        extraInterceptor: Interceptor?
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (multipart) {
            builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        } else {
            builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        }
        val client: OkHttpClient
        if (!multipart) {
            client = if (tokenInterceptor != null) {
                builder.addInterceptor(CommonHeaderInterceptor).addInterceptor(tokenInterceptor).build()
            } else if (extraInterceptor != null) {
                builder.addInterceptor(CommonHeaderInterceptor).addNetworkInterceptor(extraInterceptor).build()
            } else {
                builder.addInterceptor(CommonHeaderInterceptor).build()
            }
        } else {
            // Only the multipart header interceptor is added, so requests on this client carry no
            // app_version or client_brand headers.
            client = builder.addInterceptor(MultipartHeaderInterceptor).build()
        }
        return client
    }
}
