/*
 * Checks the response rules that oneStopService and BaseObserver share: only code 200 with status
 * true counts as success, an empty list arrives as null data, and any other code becomes an
 * ApiException carrying the message and data. Code -1001 also posts LoginExpiredEvent. The last
 * test builds the real Retrofit client with ApiClient.TokenInterceptor and a canned reply to see
 * which requests carry the access_token header.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.net.RetrofitFactory
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.api.ApiService
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.user.UserSession
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    /**
     * Records which callback fired; done tells awaitMain to stop.
     */
    private class Outcome<T> {
        var done = false
        var data: T? = null
        var error: ApiException? = null
    }

    private fun <T> run(response: BaseResponse<T>): Outcome<T> {
        val outcome = Outcome<T>()
        // One ready-made response goes through the same chain as an API call, with no network
        // involved.
        Observable.just(response).oneStopService().subscribe(object : BaseObserver<T>() {
            override fun onSuccess(data: T?) {
                outcome.data = data
                outcome.done = true
            }

            override fun onBusinessError(error: ApiException) {
                outcome.error = error
                outcome.done = true
            }
        })
        // The callbacks arrive through the main looper, so run idles it until one of them has
        // fired.
        awaitMain { outcome.done }
        return outcome
    }

    @Test
    fun successNeedsCode200AndStatusTrue() {
        assertEquals("x", run(BaseResponse(200, true, "", "x")).data)
        val refused = run(BaseResponse(200, false, "refused", "x"))
        // With status false the error carries code 200 and the server's message.
        assertEquals(200, refused.error?.code)
        assertEquals("refused", refused.error?.errorMessage)
    }

    @Test
    fun emptyDataReachesOnSuccessAsNull() {
        val outcome = run(BaseResponse(200, true, "", emptyList<String>()))
        assertTrue(outcome.done)
        assertNull(outcome.error)
        assertNull(outcome.data)
    }

    @Test
    fun businessCodeCarriesMessageAndData() {
        // Code -2020 fails even though status is true, and the list sent as data is available in
        // error.data.
        val error = run(BaseResponse(-2020, true, "switch campus", listOf("c1"))).error!!
        assertEquals(-2020, error.code)
        assertEquals("switch campus", error.errorMessage)
        assertEquals(listOf("c1"), error.data)
    }

    @Test
    fun loginExpiredRewritesMessageAndPostsEvent() {
        var events = 0
        val subscription = RxBus.getInstance().toObservable(LoginExpiredEvent::class.java).subscribe { events++ }
        val error = run(BaseResponse(-1001, false, "token invalid", null)).error!!
        subscription.dispose()
        // The server's message is replaced by a fixed text.
        assertEquals("登录过期，请重新登录", error.errorMessage)
        assertEquals(1, events)
    }

    @Test
    fun tokenHeaderGoesOnlyWhereApiServiceAsksForIt() {
        val seen = mutableListOf<Request>()
        val retrofit = RetrofitFactory.createRetrofit("http://api.test", 5, ApiClient.TokenInterceptor)
        // This interceptor is appended after the factory's own, TokenInterceptor included, so it
        // sees the final request. It answers the request itself, so nothing goes out over the
        // network.
        val client = (retrofit.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            seen.add(chain.request())
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), """{"code":200,"status":true,"msg":"","data":null}"""))
                .build()
        }.build()
        val service = retrofit.newBuilder().client(client).build().create(ApiService::class.java)

        // The token is read for each request, not when the client is built, so the two calls send
        // token-1 and then token-2.
        UserSession.accessToken = "token-1"
        service.fetchUserInfo().blockingFirst()
        UserSession.accessToken = "token-2"
        service.fetchUserInfo().blockingFirst()
        // This request is expected to go out without access_token but with a charset header of
        // UTF-8.
        service.getNearbyBikes("c", "t", 1.0, 2.0, null, null).blockingFirst()

        assertEquals(listOf("token-1", "token-2", null), seen.map { it.header("access_token") })
        assertEquals("UTF-8", seen[2].header("charset"))
    }
}
