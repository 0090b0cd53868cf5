/*
 * Supplies AMap with a custom info window for a marker. Each call inflates a fresh selected-bike
 * layout and passes it, with the marker, to an optional listener that fills it in before it is
 * returned.
 */
package com.fentera.travelclient.home.ui.adapter

import android.content.Context
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.fentera.travelclient.R

class MarkerInfoWindowAdapter(private val context: Context) : AMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View {
        val view :View = View.inflate(context,R.layout.view_slected_bike_marker,null)
        infoWindowListener?.invoke(marker,view)
        return view
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    /**
     * With no listener set, the inflated layout is shown as it is in the resource.
     */
    private var infoWindowListener:((marker:Marker, view:View) -> Unit)? =null

    fun setInfoWindowListener(showInfoWindowListener:(marker:Marker, view:View) -> Unit) {
        infoWindowListener = showInfoWindowListener
    }
}
