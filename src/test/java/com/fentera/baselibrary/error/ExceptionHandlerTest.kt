/*
 * Checks that ExceptionHandler maps each kind of failure to a fixed ApiException code, falls back
 * to a default message when there is none, and passes a server ApiException through unchanged.
 */
package com.fentera.baselibrary.error

import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ExceptionHandlerTest {

    private fun code(e: Throwable) = ExceptionHandler.handleException(e).code

    @Test
    fun failuresMapToTheirCodes() {
        assertEquals(1001, code(JsonSyntaxException("bad json")))
        assertEquals(1002, code(ConnectException()))
        // A refused connection and an unresolved host share code 1002.
        assertEquals(1002, code(UnknownHostException()))
        assertEquals(1003, code(SocketTimeoutException()))
        // Any HTTP error status, here 502 with an empty body, maps to 1004.
        assertEquals(1004, code(HttpException(Response.error<Any>(502, ResponseBody.create(null, "")))))
        assertEquals(1005, code(IllegalStateException("boom")))
    }

    @Test
    fun unknownFailureKeepsItsMessageOrFallsBack() {
        assertEquals("boom", ExceptionHandler.handleException(IllegalStateException("boom")).errorMessage)
        // An exception with no message gets the fixed fallback text.
        assertEquals("出错了，请稍后重试", ExceptionHandler.handleException(IllegalStateException()).errorMessage)
    }

    @Test
    fun businessErrorPassesThrough() {
        val e = ApiException(-2001, "您未缴纳押金", null)
        // The same instance comes back, so its code and data survive.
        assertSame(e, ExceptionHandler.handleException(e))
    }
}
