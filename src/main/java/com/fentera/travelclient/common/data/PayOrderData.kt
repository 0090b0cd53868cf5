/*
 * Pairs a payment order record with a separate string value.
 */
package com.fentera.travelclient.common.data

data class PayOrderData(
    val payOrderDO: PayOrderDO,
    val str: String
)
