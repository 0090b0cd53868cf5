/*
 * Immutable holder pairing a card user with a list of strings.
 */
package com.fentera.travelclient.common.data

data class UserRideCardData(
    val bikeTypeList: List<String>,

    val cardUserDTO: CardUserDTO
)
