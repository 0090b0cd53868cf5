/*
 * Groups a bike code, creation time, pay method, total cost and id; totalCost is BigDecimal,
 * avoiding binary rounding.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class PaySuccessData(
    val bikeCode: String,
    val createTime: String,
    val payMethod: String,
    val totalCost: BigDecimal,
    val uuid: String
)
