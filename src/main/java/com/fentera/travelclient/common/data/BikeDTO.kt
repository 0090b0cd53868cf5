package com.fentera.travelclient.common.data

/**
 * The bike of an order, in the same parts as BikeData.
 */
data class BikeDTO(
    val bikeDO: BikeDO?,
    val bikeGpsDO: BikeGpsDO?,
    val bikePowerDO: BikePowerDO?,
    val bikeStateDO: BikeStateDO?
)
