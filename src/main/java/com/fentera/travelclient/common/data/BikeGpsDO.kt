package com.fentera.travelclient.common.data

/**
 * The bike's last WGS-84 position.
 */
data class BikeGpsDO(
    val lat: Double?,
    val lng: Double?
)
