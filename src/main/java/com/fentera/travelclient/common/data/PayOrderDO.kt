/*
 * Holds one payment order record as immutable values, with the amount as a Double and integer
 * codes for method, status and type.
 */
package com.fentera.travelclient.common.data

/**
 * closeTime, createTime, deleted, modifyTime, payTime and refundTime are typed Any, so readers
 * must check or cast them before use.
 */
data class PayOrderDO(
    val amount: Double,
    val campus : String,
    val closeTime: Any,
    val createTime : Any,
    val deleted: Any,
    val modifyTime: Any,
    val orderId: String,
    val payAccount: String,
    val payMethod: Int,
    val payNumber: String,
    val payStatus: Int,
    val payTime: Any,
    val payType : Int,
    val payTypeAttach : String,
    val realIp : String,
    val refundTime : Any,
    val user: String,
    val uuid: String
)
