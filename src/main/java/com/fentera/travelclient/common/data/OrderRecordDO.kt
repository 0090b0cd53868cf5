/*
 * Immutable order record compared by value; mileage is an exact BigDecimal, and times are Long.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class OrderRecordDO(
val booking: Long,
val mileage: BigDecimal,
val rentalFence: String,
val rentalOrder: String,
val returnFence: String,
val returnLocationMode: Int,
val returnTime: Long,
val startTime: Long,
val status: Int,
val uuid: String,
)
