package com.fentera.travelclient.common.data

import java.io.Serializable
import java.math.BigDecimal

/**
 * The user's wallet at one campus: paid-in and gift balance, deposit and whether it is paid.
 */
data class CampusUserDO(
    val campus: String,
    val campusName: String,
    val balance: BigDecimal,
    val virtualBalance: BigDecimal,
    val deposit: BigDecimal,
    val deposited: Boolean
) : Serializable
