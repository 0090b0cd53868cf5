package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * What is left of a held ride card; each limit is null when the card has none.
 */
data class CardUserDTO(
    val totalTimes: Int?,
    val totalCost: BigDecimal?,
    val todayTimes: Int?,
    val todayCost: BigDecimal?,
    val endTime: Long?
)
