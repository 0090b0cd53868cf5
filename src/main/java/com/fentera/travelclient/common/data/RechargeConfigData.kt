/*
 * Pairs a recharge amount with its gift amount; either may be null.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class RechargeConfigData(
    val giftAmount: BigDecimal?,
    val rechargeAmount: BigDecimal?,
)
