/*
 * Deposit refund application record whose progress, type, cost and both times are nullable, so
 * readers must handle their absence.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class DepositApplyRecordData(
    val applyRefundProgress: String?,
    val applyRefundType: String?,
    val campus: String,
    val campusName: String,
    val cost: BigDecimal?,
    val createTime: Long?,
    val processTime: Long?,
    val uuid: String
)
