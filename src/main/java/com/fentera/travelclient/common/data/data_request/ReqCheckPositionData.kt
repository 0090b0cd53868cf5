/*
 * Mutable request with a bike number, position and nearby devices, which default to null.
 */
package com.fentera.travelclient.common.data.data_request

class ReqCheckPositionData(
    // 车辆号码
    var bike: String,
    // 当前纬度
    var lat: Double,
    // 当前经度
    var lng: Double,
    // 周围的蓝牙设备
    var ble: MutableList<String>? = null
)
