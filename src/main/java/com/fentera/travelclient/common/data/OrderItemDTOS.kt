/*
 * Immutable line item of an order, pairing a cost with text fields.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class OrderItemDTOS(
    val cost: BigDecimal,
    val itemClass: String,
    val name: String,
    val order: String,
    val uuid: String
)
