/*
 * Immutable record of one bike's identifiers, mileage, power, overview text and access time.
 */
package com.fentera.travelclient.common.data

data class UseBikeDetailsData(
    val bikeUuid: String,
    val bikeCode: String,
    val bikeMileage: Long,
    val bikePower: Int,
    val funcOverview: String,
    //访问的时间
    val testTime:Long
)
