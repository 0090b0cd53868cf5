/*
 * Holds a bike's battery as text, with integer mileage, power and voltage readings.
 */
package com.fentera.travelclient.common.data

data class BikePowerDO(
    val battery: String,
    val mileage: Int,
    val power: Int,
    val voltage: Int
)
