package com.download

import io.reactivex.Observable
import okhttp3.ae
import okhttp3.y
import okhttp3.z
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
        ): Observable<ae>
    }

    fun getService(
        baseUrl: String
    ): DownloadService {
        return lazy<DownloadService>(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder().baseUrl(baseUrl)
                .client(
                    y().z().a(
                        Collections
                            .singletonList<z>(z.HTTP_1_1)
                    )
                        .a(180, TimeUnit.SECONDS)
                        .b(180, TimeUnit.SECONDS)
                        .c(180, TimeUnit.SECONDS).a()
                )
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.create()
                )
                .build().create<DownloadService>(DownloadService::class.java)
        }.value
    }
}
