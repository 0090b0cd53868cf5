package com.fentera.travelclient.common.base

/**
 * Server envelope: success needs code 200 and status true, and data holds the payload.
 */
open class BaseResponse<out T> (val code: Int, val status: Boolean, val msg: String, val data: T)
