/*
 * Immutable coupon with BigDecimal amounts and a validity window given as two Long times.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class CouponData(
    val uuid: String,
    val name: String,
    val bikeTypeName: String,
    val cost: BigDecimal,
    val condition: BigDecimal, //使用条件 满+
    val startTime: Long,
    val endTime: Long,
    val discountAmount: BigDecimal, //优惠金额
    val isSelected: Boolean
)
