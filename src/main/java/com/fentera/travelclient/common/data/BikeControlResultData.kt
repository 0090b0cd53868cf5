package com.fentera.travelclient.common.data

/**
 * The outcome of the last command sent to a bike's lock. status is 0 while the lock has not
 * answered, 1 when it did what was asked and 2 when it refused (message says why); 3 means the lock
 * is out of network reach and bleCommand must be written to it over Bluetooth.
 */
data class BikeControlResultData(
    val bikeAction: String?,
    val status: Int?,
    val message: String?,
    val bleCommand: String?
)
