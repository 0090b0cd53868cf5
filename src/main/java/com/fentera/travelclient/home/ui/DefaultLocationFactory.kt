/*
 * Supplies a fresh default LocationData each time it is invoked.
 */
package com.fentera.travelclient.home.ui

import com.fentera.travelclient.common.data.LocationData

internal object DefaultLocationFactory : () -> LocationData {
    override fun invoke(): LocationData = LocationData()
}
