package com.fentera.travelclient.common.data

/**
 * The last command sent to a bike's lock and how it went: status is SUCCESS or FAIL once the lock
 * has answered (message says how), BLE when the lock is out of network reach and bleMessage must
 * be written to it over Bluetooth, anything else while it is still pending.
 */
data class BikeControlResultData(
    val uuid: String?,
    val bike: String?,
    val bikeAction: String?,
    val status: String?,
    val message: String?,
    val bleMessage: String?
)
