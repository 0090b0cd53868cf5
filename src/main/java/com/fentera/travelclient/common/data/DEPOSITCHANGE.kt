/*
 * Immutable pair of an icon string and a title string.
 */
package com.fentera.travelclient.common.data

data class DEPOSITCHANGE(
    val icon: String,
    val title: String
)
