/*
 * Holds one sampled trip point: coordinates, speed, timestamp and a normal flag.
 */
package com.fentera.travelclient.common.data

data class TripPathData(
    val lat: Double,
    val lng: Double,
    val normal: Boolean,
    val speed: Double,
    val timestamp: Long
)
