/*
 * Holds one search result with its names, type strings, distance as text and Double coordinates.
 */
package com.fentera.travelclient.common.data

data class SearchReturnFenceData(
    val addressName: String,
    val distance: String,
    val fenceType: String,
    val lat: Double,
    val lng: Double,
    val name: String,
    val type: String
)
