/*
 * Mutable latitude and longitude pair that, unlike LocationData, requires both values.
 */
package com.fentera.travelclient.common.data

data class LocationDataNew(
    var lat: Double,
    var lng: Double
)
