/*
 * Stateless helpers over the AMap SDK that convert a GPS fix into the map's coordinate system,
 * measure the straight-line distance between two points, and reject absent or origin coordinates
 * before they are used.
 */
package com.fentera.travelclient.map

import android.content.Context
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng

/**
 * 坐标转换和计算助手类
 */
object CoordinateHelper {

    /**
     * 将GPS坐标转换为高德坐标系
     */
    fun convertToAmap(context: Context, sourceLatLng: LatLng): LatLng {
        val converter = CoordinateConverter(context).apply {
            from(CoordinateConverter.CoordType.GPS)
            coord(sourceLatLng)
        }
        return converter.convert()
    }

    /**
     * 计算两点之间的距离
     */
    fun calculateDistance(latLng1: LatLng, latLng2: LatLng): Float {
        return AMapUtils.calculateLineDistance(latLng1, latLng2)
    }

    /**
     * 验证坐标是否有效
     */
    fun hasValidCoordinates(lat: Double?, lng: Double?): Boolean {
        // Null and the exact pair (0.0, 0.0) count as invalid, but a single zero passes, so (0.0,
        // 116.4) is accepted.
        return lat != null && lng != null && !(lat == 0.0 && lng == 0.0)
    }
}
