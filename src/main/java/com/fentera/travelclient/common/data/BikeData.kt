package com.fentera.travelclient.common.data

/**
 * One bike on the map: identity, position, battery and lock state.
 */
data class BikeData(
    val bikeDO: BikeDO?,
    val bikeGpsDO: BikeGpsDO?,
    val bikePowerDO: BikePowerDO?,
    val bikeStateDO: BikeStateDO?
)
