/*
 * Groups one order's bike, order, details, wallet and coupon data with its time, cycling cost and
 * fence flag.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * Only orderDetailsDTO among the nested objects is non-null; bikeDTO, orderDTO, walletVO and
 * couponVOList need null checks.
 */
data class BikeOrderData(
    val bikeDTO: BikeDTO?,
    val orderDTO: OrderDTO?,
    val orderTime: Long,
    val cyclingCost: BigDecimal,
    val campusGeneralFence: Boolean,
    val orderDetailsDTO: OrderDetailsDTO,
    val walletVO: WalletVO?,
    val couponVOList: List<CouponData>?
)
