/*
 * Holds a bike's status and lock codes, lock version and GPRS flag.
 */
package com.fentera.travelclient.common.data

data class BikeStateDO(
    val bikeStatus: Int,
    val gprsStatus: Boolean,
    val lockStatus: Int,
    val lockVersion: Long,
    val seatLockStatus: Int
)
