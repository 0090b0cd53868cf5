/*
 * Holds one campus's deposit amounts, description and status, and flags the current campus.
 */
package com.fentera.travelclient.common.data

data class DepositListData(
    val campusName: String,
    val campusUuid: String,
    val currentCampus: Boolean,
    val deposit: Double,
    val campusDeposit: Double,
    val desc: String,
    val status: String
)
