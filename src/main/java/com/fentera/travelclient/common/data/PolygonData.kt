/*
 * Wraps an AMap map Polygon with a base flag, an id and a time that may be null.
 */
package com.fentera.travelclient.common.data

import com.amap.api.maps.model.Polygon

data class PolygonData(val isBase: Boolean, val uuid: String, val time: Long?, val polygon: Polygon)
