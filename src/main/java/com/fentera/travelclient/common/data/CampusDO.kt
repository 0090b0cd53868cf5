package com.fentera.travelclient.common.data

import java.io.Serializable
import java.math.BigDecimal

/**
 * The user's bound campus; deposit is the amount that campus asks for.
 */
data class CampusDO(
    val uuid: String?,
    val name: String?,
    val deposit: BigDecimal?
) : Serializable
