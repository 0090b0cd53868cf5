/*
 * Wraps an AMap map Polyline together with a time value that may be null.
 */
package com.fentera.travelclient.common.data

import com.amap.api.maps.model.Polyline

data class PolylineData(val time: Long?, val polyline: Polyline)
