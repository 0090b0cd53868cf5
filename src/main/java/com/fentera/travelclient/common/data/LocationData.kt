/*
 * Mutable latitude and longitude pair whose coordinates both default to 0.0 when omitted.
 */
package com.fentera.travelclient.common.data

data class LocationData (
    var lat: Double = 0.0,
    var lng: Double = 0.0
)
