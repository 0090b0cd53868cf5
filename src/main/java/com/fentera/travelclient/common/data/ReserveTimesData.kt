/*
 * Holds a reservation count with a nullable message.
 */
package com.fentera.travelclient.common.data

/**
 * This is a plain class, so equals, hashCode and copy are not generated.
 */
class ReserveTimesData(
    val times: Int,
    val message: String?,
)
