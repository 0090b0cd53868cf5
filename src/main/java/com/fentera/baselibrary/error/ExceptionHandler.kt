/*
 * Maps any Throwable to an ApiException after logging it. An ApiException is returned unchanged;
 * any other error is wrapped with a category code and a user-facing message.
 */
package com.fentera.baselibrary.error

import android.util.MalformedJsonException
import com.fentera.baselibrary.bus.Logger
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionHandler {
    /**
     * These category codes, 1001 to 1005, are put on wrapped errors so callers can branch on the
     * kind of failure.
     */
    private val parseErrorCode = 1001
    private val connectErrorCode = 1002
    private val timeoutErrorCode = 1003
    private val httpErrorCode = 1004
    private val unknownErrorCode = 1005

    fun handleException(e: Throwable): ApiException {
        Logger.logInfo(e.toString())
        when (e) {
            is ApiException -> {
                // This branch comes first because an ApiException is an Exception and would
                // otherwise fall into else and be wrapped again.
                return e
            }

            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> return ApiException(e, parseErrorCode).apply {
                this.errorMessage = "出错了，请稍后重试"
            }

            is HttpException -> return ApiException(e, httpErrorCode).apply {
                // The message stays empty, so the text has to come from the code or the wrapped
                // HttpException.
                this.errorMessage = ""
            }

            is ConnectException, is UnknownHostException -> return ApiException(e, connectErrorCode).apply {
                this.errorMessage = "出错了，请检查网络后重试"
            }

            is SocketTimeoutException -> return ApiException(e, timeoutErrorCode).apply {
                this.errorMessage = "超时了，请检查网络后重试"
            }

            else -> return ApiException(e, unknownErrorCode).apply {
                // Uses the cause's own message, or the generic retry text if that is null or
                // empty, e.g. IllegalStateException("bad state") gives code 1005 and "bad state".
                val msg = this.throwable?.message
                if (msg.isNullOrEmpty()) {
                    this.errorMessage = "出错了，请稍后重试"
                } else {
                    this.errorMessage = msg!!
                }
            }
        }
    }
}
