/*
 * Holds a ride card's display values, all as plain strings.
 */
package com.fentera.travelclient.common.data

data class RideCardInfoData(
    val buttonText: String,
    val cardName: String,
    val dateRange: String,
    val status: String,
    val userPhone: String
)
