/*
 * Holds a deposit status code and campus name; as a plain class, equality compares identity.
 */
package com.fentera.travelclient.common.data

class DepositDetailsData (
    val status: Int,
    val campus: String,
)
