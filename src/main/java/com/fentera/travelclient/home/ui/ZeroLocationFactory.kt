package com.fentera.travelclient.home.ui

import com.fentera.travelclient.common.data.LocationData

/**
 * Also returns a new default LocationData on each call.
 */
internal object ZeroLocationFactory : () -> LocationData {
    override fun invoke(): LocationData = LocationData()
}
