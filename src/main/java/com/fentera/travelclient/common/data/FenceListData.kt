/*
 * Summarizes one fence by uuid, coordinates, type and modification time.
 */
package com.fentera.travelclient.common.data

data class FenceListData (
    val lat : Double,
    val lon : Double,
    val modifyTime : Long,
    val type : Int,
    val uuid : String,
)
