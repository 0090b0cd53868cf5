/*
 * Keeps one location client per view model, created on the first startLocation and reused after
 * that. Each fix posts either a LatLng or an error message. The track drawing needs no state from
 * the location part and posts stopLoadingLiveData once it is drawn.
 */
package com.fentera.travelclient.map

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.travelclient.common.data.TripPathData

/**
 * The user's position from the location client, and a trip's track drawn on a map. A failed fix
 * posts a message to errorLiveData.
 */
class MapViewModel : BaseViewModel() {
    val locationLiveData = MutableLiveData<LatLng>()
    val errorLiveData = MutableLiveData<String>()
    val stopLoadingLiveData = MutableLiveData<Any>()
    var locationClient: AMapLocationClient? = null
        private set

    fun startLocation(activity: Activity) {
        // The client and its listener are set up once; later calls only start it again.
        val client = locationClient ?: AMapLocationClient(activity.applicationContext).also {
            // A fix is requested every 2000 ms, so a fix or an error message arrives about every 2
            // seconds.
            it.setLocationOption(AMapLocationClientOption().setInterval(2000))
            it.setLocationListener { location: AMapLocation ->
                if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    locationLiveData.value = LatLng(location.latitude, location.longitude)
                } else {
                    // Each failed fix posts this message again, with no counting or backoff.
                    errorLiveData.value = "定位失败，请检查定位后重试"
                }
            }
            locationClient = it
        }
        client.startLocation()
    }

    fun stopLocation() {
        // Only stops updates; the client stays for the next startLocation and is destroyed in
        // onCleared.
        locationClient?.stopLocation()
    }

    /**
     * Draws the GPS track, a green line where the ride was normal and a red one where it was not,
     * and fits the camera to it.
     */
    fun drawTripPath(context: Context, aMap: AMap, path: List<TripPathData?>) {
        // Nulls are dropped before pairing, so points and latLngs share the same indices.
        val points = path.filterNotNull()
        val latLngs = points.map { CoordinateHelper.convertToAmap(context, LatLng(it.lat, it.lng)) }
        // Segment i runs from point i-1 to point i and takes its colour from point i. Example: 3
        // points give 2 segments, the second coloured by the third point; fewer than 2 points draw
        // no line.
        for (i in 1 until points.size) {
            aMap.addPolyline(
                PolylineOptions().add(latLngs[i - 1], latLngs[i]).width(12f)
                    .color(if (points[i].normal) Color.parseColor("#FF2DB84C") else Color.parseColor("#FFE53935"))
            )
        }
        MapHelper.zoomToBounds(aMap, latLngs)
        // Posted after drawing even when no line was drawn.
        stopLoadingLiveData.value = true
    }

    override fun onCleared() {
        // Frees the client when the view model is cleared.
        locationClient?.onDestroy()
    }
}
