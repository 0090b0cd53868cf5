/*
 * Holds one order as plain mutable properties, all nullable and null on a fresh instance, so an
 * empty instance stands for no order; startRiding is the only behaviour it carries.
 */
package com.fentera.travelclient.home.map

import com.amap.api.maps.model.LatLng

/**
 * The user's current order as the home screen shows it. status is null with no order, 1 while
 * riding, 2 while reserved and 3 when returned but unpaid; times are in milliseconds.
 */
class BikeOrderInfo {
    var bikeId: String? = null
    var deviceId: String? = null
    var bikeTypeUuid: String? = null
    var bikeCode: String? = null
    var status: Int? = null
    var power: Int? = null
    var mileage: String? = null
    var useTime: Long? = null
    var cost: String? = null
    var bikeLocation: LatLng? = null
    var remainTime: Long? = null
    var orderId: String? = null
    var lockTime: String? = null

    /** A ride has begun: the reservation countdown no longer applies. */
    fun startRiding() {
        // Only remainTime is cleared; status and every other field keep their values.
        remainTime = null
    }
}
