package com.fentera.travelclient.common.data

/**
 * A campus near the user; generalFence tells whether its fences are shared by every bike type.
 */
data class CampusData(
    val uuid: String,
    val name: String,
    val generalFence: Boolean
)
