/*
 * Builds a Retrofit service that streams a file from a full URL, which overrides the base URL, and
 * returns the response body as an RxJava2 Observable. getService creates its lazy delegate and
 * reads the value in the same call, so every call builds a new OkHttpClient and Retrofit instance.
 */
package com.download

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.Collections
import java.util.concurrent.TimeUnit

object DownloadClient {
    interface DownloadService {
        // 忽略全局Base Url，使用动态Url地址。
        @Headers(value = ["Accept-Encoding:identity", "Cache-Control:no-store"])
        @Streaming
        @GET
        fun fetchFile(
            @Url url: String
        ): Observable<ResponseBody>
    }

    fun getService(
        baseUrl: String
    ): DownloadService {
        return lazy<DownloadService>(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // The client offers only HTTP/1.1, and its connect, read and write timeouts are each
            // 180 seconds.
            Retrofit.Builder().baseUrl(baseUrl)
                .client(
                    OkHttpClient().newBuilder().protocols(
                        Collections
                            .singletonList<Protocol>(Protocol.HTTP_1_1)
                    )
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS).build()
                )
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.create()
                )
                .build().create<DownloadService>(DownloadService::class.java)
        }.value
    }
}
