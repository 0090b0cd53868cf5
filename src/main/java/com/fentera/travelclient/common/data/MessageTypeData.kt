/*
 * Groups five fields, one per message category, each typed by its own class.
 */
package com.fentera.travelclient.common.data

data class MessageTypeData(
    val BALANCE_CHANGES: BALANCECHANGES,
    val CERTIFICATE_CHANGE: CERTIFICATECHANGE,
    val DEPOSIT_CHANGE: DEPOSITCHANGE,
    val NOTICE: NOTICE,
    val TIPS: TIPS
)
