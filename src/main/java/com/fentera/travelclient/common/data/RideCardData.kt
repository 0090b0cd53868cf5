/*
 * Holds one ride card's pricing, usage limits, timestamps and status as an immutable value, with
 * money amounts kept as BigDecimal to avoid floating-point rounding.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * Only effectDay and totalTimes may be null, while deleted is typed Any.
 */
data class RideCardData(
    val bikeTypeGroup: String,
    val bikeTypeList: List<String>,
    val campus: String,
    val cost: BigDecimal,
    val costPerDay: BigDecimal,
    val costPerTimes: BigDecimal,
    val createTime: Long,
    val deleted: Any,
    val discountRate: Int,
    val effectDay: Int?,
    val modifyTime: Long,
    val name: String,
    val remark: String,
    val status: Int,
    val tag: String,
    val timesPerDay: Int,
    val totalCost: BigDecimal,
    val totalTimes: Int?,
    val uuid: String
)
