package com.fentera.travelclient.common.data

/**
 * A bike's identity; deviceId names its lock.
 */
data class BikeDO(
    val bikeCode: String?,
    val bikeType: String?,
    val status: Int?,
    val campus: String?,
    val deviceId: String?,
    val uuid: String?
)
