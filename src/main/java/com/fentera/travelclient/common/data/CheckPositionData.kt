package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * The return area a bike stands in: type is a FenceType name, cost the fee or the discount there.
 */
data class CheckPositionData(
    val type: String?,
    val cost: BigDecimal?
)
