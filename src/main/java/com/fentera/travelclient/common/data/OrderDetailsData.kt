/*
 * Immutable cost summary for one ride, where only the card and coupon costs may be null and line
 * items are listed as OrderItemDTOS.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class OrderDetailsData(
    val bikeCode: String,
    val cardCost:BigDecimal?,
    val couponCost: BigDecimal?,
    val cyclingCost: BigDecimal,
    val milage: BigDecimal,
    val orderItemList: List<OrderItemDTOS>,
    val payCost: BigDecimal,
    val time: Int,
    val totalCost: BigDecimal,
    val totalCouponCost: BigDecimal,
)
