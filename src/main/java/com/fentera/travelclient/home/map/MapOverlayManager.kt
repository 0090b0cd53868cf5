/*
 * Keeps the AMap overlays for fence areas, bike markers and the selected bike in one singleton,
 * and updates them step by step instead of redrawing everything. updateFences compares a fence
 * list with the stored overlays by uuid and modifyTime, removes stale shapes, draws new ones and
 * then adds an icon marker for each fence. Operation areas go into polylines and polygons; other
 * fence kinds go into fencePolygons, tagged with the isBase flag of the call that drew them. Bike
 * markers are added through an Observable whose work runs only when it is subscribed, and
 * stopAddingBikes lets another caller end that loop early. Bike icons depend on
 * UserSession.isGeneralFence, the per-type colors map and the battery power, and every collection
 * here is a plain mutable one shared by all callers.
 */
package com.fentera.travelclient.home.map

import io.reactivex.Observable
import io.reactivex.functions.Function

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.BikeDO
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikePowerDO
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.PolygonData
import com.fentera.travelclient.common.data.PolylineData
import com.fentera.travelclient.common.database.FenceDatabase
import com.fentera.travelclient.common.enums.ColorLevel
import com.fentera.travelclient.common.enums.FenceType
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.map.CoordinateHelper

object MapOverlayManager {

    /**
     * Operation-area outlines keyed by fence uuid. Each entry keeps the modifyTime it was drawn
     * with, so updateFences can tell whether a fence changed. The reference cannot be reassigned
     * from outside, but callers can still change the map's contents.
     */
    var polylines = mutableMapOf<String,PolylineData>()
        private set
    /**
     * Filled, hidden polygons for the same operation areas, stored under the same uuid as the
     * matching polyline entry. They are added and removed together with that entry.
     */
    var polygons = mutableMapOf<String,PolygonData>()
        private set
    /**
     * Polygons for the non-operation fences drawn by updateFences, keyed by uuid. The PolygonData
     * isBase flag records which kind of call drew each one, so removeFencePolygons and
     * updateFences can clear one group without touching the other.
     */
    private var fencePolygons = mutableMapOf<String,PolygonData>()
    /**
     * Icon markers for fences, keyed by the fenceId of the database record, with one marker per
     * key. addFenceMarker checks this map before it adds a marker.
     */
    private var fenceMarkers = mutableMapOf<String, Marker>()
    /**
     * Null until the first BikeMarkerMapper run creates it. After that the same list is reused and
     * only emptied by clearBikeMarkers.
     */
    private var bikeMarkers:MutableList<Marker>? = null

    /**
     * Checked before each bike in BikeMarkerMapper, and setting it to true ends the current loop.
     * Nothing in this object sets it back to false, so a caller must reset it before the next
     * batch.
     */
    var stopAddingBikes = false

    /**
     * The single marker shown by showSelectedBike. It is replaced on each call and removed by
     * clearSelectedMarker.
     */
    private var selectedMarker:Marker? = null

    /**
     * Removes the overlays from the map in one call and empties the fence bookkeeping, so the next
     * updateFences finds nothing stored and draws every fence again. bikeMarkers and
     * selectedMarker are left as they are.
     */
    fun clear(aMap: AMap){
        aMap.clear(true)
        polylines.clear()
        polygons.clear()
        fencePolygons.clear()
        fenceMarkers.clear()
    }

    /**
     * Removes base and non-base fence polygons with their markers, then any remaining fence
     * markers, then bike markers. The operation polylines and polygons and the selected marker
     * stay on the map.
     */
    fun resetAll(){
        removeFencePolygons(true)
        removeFencePolygons(false)
        removeFenceMarkers()
        clearBikeMarkers()
    }

    /**
     * Removes fence polygons from the map and from fencePolygons: null removes all of them, while
     * true or false removes only those whose isBase matches. Keys are collected first and removed
     * afterwards, because removing from the map while iterating its keys would throw. Each removed
     * uuid also drops the fence marker stored under the same key.
     */
    fun removeFencePolygons(isBase:Boolean?){
        if(fencePolygons.isNotEmpty()){
            val removeKeys = mutableListOf<String>()
            fencePolygons.keys.forEach {
                if(isBase == null){
                    removeKeys.add(it)
                }else if(fencePolygons[it]?.isBase == isBase){
                    removeKeys.add(it)
                }
            }
            if(removeKeys.isNotEmpty()){
                removeKeys.forEach {
                    fencePolygons[it]?.polygon?.remove()
                    fencePolygons.remove(it)
                    removeFenceMarkers(it)
                }
            }
        }
    }

    /**
     * With a null or empty uuid every fence marker is removed; otherwise only the marker stored
     * under that key is removed. A uuid with no marker does nothing.
     */
    private fun removeFenceMarkers(uuid:String? = null){
        if(fenceMarkers.isNotEmpty()){
            val removeKeys = mutableListOf<String>()
            if(null == uuid || uuid.isEmpty()){
                fenceMarkers.keys.forEach {
                    removeKeys.add(it)
                }
            }else{
                fenceMarkers.keys.forEach {
                    if(it == uuid){
                        removeKeys.add(it)
                    }
                }
            }
            if(removeKeys.isNotEmpty()){
                removeKeys.forEach {
                    fenceMarkers[it]?.remove()
                    fenceMarkers.remove(it)
                }
                if(null == uuid || uuid.isEmpty()){
                    fenceMarkers.clear()
                }
            }
        }
    }

    /**
     * Removes each marker from the map, then empties the list but keeps the list itself, so later
     * BikeMarkerMapper runs add into the same instance.
     */
    private fun clearBikeMarkers(){
        bikeMarkers?.let { markers ->
            if(markers.isNotEmpty()){
               repeat(markers.size){
                   markers[it].remove()
               }
                markers.clear()
            }
        }
    }

    fun clearSelectedMarker(){
        selectedMarker?.remove()
        selectedMarker = null
    }

    /**
     * Brings the fence overlays in line with dataList for one group (isBase) and always returns
     * true. It first removes stored fences whose uuid is no longer in the list, then removes
     * fences whose stored modifyTime differs, skips fences whose stored time still matches, and
     * draws the rest. Example: with operation polylines A and B stored and a base list holding B
     * (same time) and C, A is removed, B is skipped and C is drawn. A null uuid, or a null list on
     * a fence that gets drawn, throws at the !! checks.
     */
    fun updateFences(
        context: Context,
        aMap: AMap, isBase: Boolean,
        dataList: MutableList<FenceDetailData>
    ):Boolean{
        // Only base calls prune operation areas, so a non-base call never removes entries from
        // polylines or polygons in this step.
        if(isBase){
            if(polylines.isNotEmpty()){
                val ids = mutableListOf<String>()
                dataList.forEach {
                    ids.add(it.uuid!!)
                }
                // An empty dataList leaves ids empty, so nothing is pruned. An empty list never
                // clears the stored overlays.
                if(ids.isNotEmpty()){
                    val removeKeys = mutableListOf<String>()
                    polylines.keys.forEach {
                        if(!ids.contains(it)){
                            removeKeys.add(it)
                        }
                    }
                    if(removeKeys.isNotEmpty()){
                        removeKeys.forEach {
                            polylines[it]?.polyline?.remove()
                            polylines.remove(it)
                            polygons[it]?.polygon?.remove()
                            polygons.remove(it)
                        }
                    }
                }
            }
        }
        // Pruning here is limited to polygons with the same isBase as this call, so a base update
        // leaves non-base fences alone and the reverse.
        if(fencePolygons.isNotEmpty()) {
            val ids = mutableListOf<String>()
            dataList.forEach {
                ids.add(it.uuid!!)
            }
            if(ids.isNotEmpty()){
                val removeKeys = mutableListOf<String>()
                fencePolygons.keys.forEach {
                    if(!ids.contains(it) && fencePolygons[it]?.isBase == isBase){
                        removeKeys.add(it)
                    }
                }
                if(removeKeys.isNotEmpty()){
                    removeKeys.forEach {
                        fencePolygons[it]?.polygon?.remove()
                        fencePolygons.remove(it)
                        removeFenceMarkers(it)
                    }
                }
            }
        }

        dataList.forEach { fence ->
            if(isBase && fence.type == FenceType.operation.code){
                // A changed base operation fence is removed here, so the checks below no longer
                // find it and it is drawn again with the new time.
                if(polylines.isNotEmpty() && polylines[fence.uuid] != null && polylines[fence.uuid]?.time != fence.modifyTime){
                    polylines[fence.uuid]?.polyline?.remove()
                    polylines.remove(fence.uuid)
                    polygons[fence.uuid]?.polygon?.remove()
                    polygons.remove(fence.uuid)
                }
            }else if(fencePolygons.isNotEmpty() && fencePolygons[fence.uuid] != null && fencePolygons[fence.uuid]?.time != fence.modifyTime){
                if(fencePolygons[fence.uuid]?.isBase == isBase){
                    fencePolygons[fence.uuid]?.polygon?.remove()
                    fencePolygons.remove(fence.uuid)
                    removeFenceMarkers(fence.uuid)
                }
            }

            // Unchanged fences stop here, so neither the shape nor addFenceMarker runs for them
            // again.
            if ((fence.type == FenceType.operation.code && polylines[fence.uuid] != null && polylines[fence.uuid]?.time == fence.modifyTime)){
                return@forEach
            }
            if (fence.type != FenceType.operation.code && fencePolygons[fence.uuid] != null && fencePolygons[fence.uuid]?.time == fence.modifyTime) {
                return@forEach
            }

            // Starts from the default fence colour and takes the colour of the FenceType whose
            // code equals fence.type. If no code matches, the default stays.
            var fillColor = Color.parseColor(FenceType.defaultFence.color)
            FenceType.values().forEach {
                if(fence.type == it.code){
                    fillColor = Color.parseColor(it.color)
                }
            }
            val coordinates = mutableListOf<Array<Double>>()
            // Each entry is an array whose index 0 is used as the latitude and index 1 as the
            // longitude.
            fence.list!!.forEach {
                coordinates.add(it)
            }
            if(coordinates.isNotEmpty()){
                val points = mutableListOf<LatLng>()
                for(j in 0 until coordinates.size){
                    points.add(LatLng(coordinates[j][0],coordinates[j][1]))
                }
                if(points.size > 0){
                    if(fence.type == FenceType.operation.code){
                        // close the outline of the operation area
                        points.add(points[0])
                        // The operation outline is drawn as a solid polyline of width 15 at zIndex
                        // 1. A hidden polygon with the same points is stored beside it under the
                        // same uuid.
                        polylines[fence.uuid!!] = PolylineData(
                            fence.modifyTime,
                            aMap.addPolyline(
                                PolylineOptions().addAll(points)
                                    .width(15f)
                                    .color(Color.parseColor(FenceType.operation.color))
                                    .setDottedLine(false)
                                    .zIndex(1f)
                            )
                        )
                        polygons[fence.uuid!!] = PolygonData(
                            isBase,
                            fence.uuid!!,
                            fence.modifyTime,
                            aMap.addPolygon(
                                PolygonOptions().addAll(points).addHoles()
                                .strokeWidth(0f)
                                .fillColor(Color.parseColor(FenceType.operation_full.color))
                                .strokeWidth(10f)
                                .strokeColor(Color.parseColor(FenceType.operation.color))
                                    .usePolylineStroke(true)
                                    .zIndex(1f)
                                    .visible(false)
                            )
                        )
                    }else {
                        // zIndex decides which fence draws on top where areas overlap: no-stop and
                        // no-passing at 5, good return at 4, normal return at 3, and base return,
                        // bad return and any other type at 2. The operation outline, at zIndex 1,
                        // stays below all of them.
                        var zIndex = 2f
                        if(fence.type!! == FenceType.normal_return.code){
                            zIndex = 3f
                        }else if(fence.type == FenceType.good_return.code){
                            zIndex = 4f
                        }else if(fence.type == FenceType.base_return.code || fence.type == FenceType.bad_return.code){
                            zIndex = 2f
                        }else if(fence.type == FenceType.not_stop.code || fence.type == FenceType.no_passing.code){
                            zIndex = 5f
                        }
                        fencePolygons[fence.uuid!!] = PolygonData(
                            isBase,
                            fence.uuid!!,
                            fence.modifyTime,
                            aMap.addPolygon(
                                PolygonOptions().addAll(points)
                                .strokeWidth(0f)
                                .fillColor(fillColor)
                                    .zIndex(zIndex)
                            )
                        )
                    }
                    // Called for both operation and other fences. addFenceMarker decides from the
                    // database record whether an icon is shown.
                    addFenceMarker(context,aMap,fence)
                }
            }
        }
        return true
    }


    /**
     * The lock covers only the creation of the Observable. No marker is added until it is
     * subscribed, and the Boolean it emits is the mapper's result.
     */
    @Synchronized
    fun addBikeMarkers(
        context: Context,
        aMap: AMap,
        bikes: MutableList<BikeData>?,
        colors: MutableMap<String, BikeTypeData>?
    ): Observable<Boolean> {
        return Observable.just(1).map(BikeMarkerMapper(bikes, aMap, context, colors))
    }

    /**
     * Captures the arguments so the marker work can run inside map(). The incoming integer is
     * ignored.
     */
    private class BikeMarkerMapper(
        private val bikes: MutableList<BikeData>?,
        private val aMap: AMap,
        private val context: Context,
        private val colors: MutableMap<String, BikeTypeData>?
    ) : Function<Int, Boolean> {
        override fun apply(integer: Int): Boolean {
            // Returns false only for a null or empty list. Stopping early via stopAddingBikes still
            // returns true.
            if (bikes == null || bikes.isEmpty()) return false
            // Created lazily here, so a clearBikeMarkers call made before any run finds null and
            // does nothing.
            if (bikeMarkers == null) {
                bikeMarkers = mutableListOf()
            }
            // Each bike becomes a marker whose icon comes from createBikePowerIcon and whose
            // position is the bike's GPS point passed through CoordinateHelper.convertToAmap. A
            // bike without bikeGpsDO, or with a null lat or lng, throws at the !!. The Observable
            // then ends with that error, and the markers added before it stay on the map.
            for (bike in bikes) {
                // stop adding markers once the flag is set
                if (stopAddingBikes) {
                    break
                }
                MarkerOptions().let { options ->
                    options.icon(BitmapDescriptorFactory.fromBitmap(createBikePowerIcon(context, bike,colors)))
                    options.position(
                        CoordinateHelper.convertToAmap(
                            context, LatLng(
                                bike.bikeGpsDO!!.lat!!,
                                bike.bikeGpsDO!!.lng!!
                            )
                        )
                    )
                    aMap.addMarker(options).let { marker ->
                        marker.`object` = bike
                        bikeMarkers!!.add(marker)
                    }
                }
            }
            return true
        }

    }

    /**
     * Shows one highlighted marker for a bike. Any previous selection is removed first, then a
     * BikeData holding only the id, type and power values is built for the icon choice and stored
     * on the marker, with impedance passed as the mileage field. If getBikeIconRes returns null,
     * no marker is added and selectedMarker stays null.
     */
    fun showSelectedBike(context: Context,aMap: AMap,bikeId:String,latLng:LatLng,bikeType:String,impedance:Int,power:Int,colors: MutableMap<String, BikeTypeData>?){
        selectedMarker?.remove()
        selectedMarker = null

        val bike = BikeData(
            BikeDO("",bikeType,0,"","",bikeId),
            null,
            BikePowerDO("", mileage = impedance, power = power, voltage = 0),
            null
        )
        getBikeIconRes(bike, colors)?.let { iconId ->
            ImageUtils.decodeScaledBitmap(context.resources,iconId).let { bitmap ->
                selectedMarker = aMap.addMarker(
                    MarkerOptions().apply {
                        icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        // The given point goes through CoordinateHelper.convertToAmap, just as the
                        // bike positions do in BikeMarkerMapper.
                        position(
                            CoordinateHelper.convertToAmap(
                                context, LatLng(
                                    latLng.latitude,
                                    latLng.longitude
                                )
                            )
                        )
                    }
                ).apply {
                    `object` = bike
                    zIndex = 2f
                    showInfoWindow()
                }
            }
        }
    }

    /**
     * Adds at most one icon marker per fence. The details come from FenceDatabase by uuid, and the
     * lambda's fence shadows the parameter, so the type, centre and key below are all read from
     * the database record. If there is no record, or the type has no icon here (operation or base
     * return, for example), nothing is added.
     */
    private fun addFenceMarker(context: Context,map:AMap,fence:FenceDetailData){
        // The lookup uses the uuid, while the marker below is stored under the record's fenceId.
        // The two must be equal for this check and removeFenceMarkers(uuid) to find the marker.
        if(fenceMarkers[fence.uuid] != null) return
        FenceDatabase.instance.findFenceById(fence.uuid!!)?.let { fence ->
            var resId = 0
            when(fence.type){
                FenceType.normal_return.code->{ resId = R.drawable.ic_fence_normal_return_area;}
                FenceType.good_return.code->{ resId = R.drawable.ic_fence_good_return_area;}
                FenceType.bad_return.code->{ resId = R.drawable.ic_fence_charge_return_area;}
                FenceType.not_stop.code->{resId = R.drawable.ic_fence_prohibit_park_area;}
                FenceType.no_passing.code->{resId = R.drawable.ic_fence_prohibit_area;}
            }
            if(resId != 0){
                ImageUtils.decodeThumbnail(context.resources, resId).let { iconBitmap ->
                    MarkerOptions().run {
                        icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
                        // The centre is used as stored, without the CoordinateHelper conversion
                        // that bike positions go through.
                        position(LatLng(fence.centerLat!!,fence.centerLng!!))
                        map.addMarker(this).apply { fenceMarkers[fence.fenceId!!] = this }
                    }
                }
            }
        }
    }

    /**
     * Picks the selected-bike drawable from the colour level in icon1 of the bike type's entry.
     * The per-type lookup applies only when UserSession.isGeneralFence is set, the bike is
     * non-null and colors is non-empty; otherwise, including for a null bike, the yellow icon is
     * returned. A type missing from colors gives null, and showSelectedBike then adds no marker.
     * Unknown levels fall back to yellow, pink maps to the brown drawable and red to the blue one.
     */
    fun getBikeIconRes(bike: BikeData?,colors: MutableMap<String, BikeTypeData>?):Int?{
        if(bike != null && UserSession.isGeneralFence && null != colors && colors.isNotEmpty() ){
            if(colors[bike.bikeDO?.bikeType] == null){
                return null
            }
            return when(colors[bike.bikeDO?.bikeType]!!.icon1){
                ColorLevel.yellow.name ->{ R.drawable.ic_map_bike_selected_yellow }
                ColorLevel.orange.name ->{ R.drawable.ic_map_bike_selected_orange }
                ColorLevel.green.name ->{ R.drawable.ic_map_bike_selected_green }
                ColorLevel.pink.name ->{ R.drawable.ic_map_bike_selected_brown }
                ColorLevel.red.name ->{ R.drawable.ic_map_bike_selected_blue }
                else->{ R.drawable.ic_map_bike_selected_yellow }
            }
        }else{
            return R.drawable.ic_map_bike_selected_yellow
        }
    }

    /**
     * Picks a power icon from the bike type's colour level and its battery power. The red level
     * uses the bands 0-30, 31-50, 51-90 and 91-100, and every other level uses 0-40, 41-50, 51-75
     * and 76-100. Example: power 45 gives level 2 in every colour, while power 80 gives level 3
     * for red and level 4 for the others. A null power, or one outside 0-100, gets the level-1
     * icon.
     */
    fun createBikePowerIcon(context: Context, bikeData: BikeData, colors: MutableMap<String, BikeTypeData>?):Bitmap{
        val power = bikeData.bikePowerDO?.power
        val res = context.resources
        // Per-type colours apply only when isGeneralFence is set and colors is non-empty.
        // Otherwise the yellow icons with the 0-40, 41-50, 51-75, 76-100 bands are used.
        val bitmap = if(UserSession.isGeneralFence && null != colors && colors.isNotEmpty()){
            colors[bikeData.bikeDO?.bikeType]
            // A type missing from colors reaches the else branch and gets the yellow icons, unlike
            // getBikeIconRes, which returns null for it.
            when(colors[bikeData.bikeDO?.bikeType]?.icon1){
                // The red level uses the blue drawables, the same mapping as in getBikeIconRes.
                ColorLevel.red.name->{
                    if(power != null && power in (0..30)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_blue
                        )
                    }else if(power != null && power in (31..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_blue
                        )
                    }else if(power != null && power in (51..90)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_blue
                        )
                    }else if(power != null && power in (91..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_blue
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_blue
                        )
                    }
                }
                ColorLevel.green.name->{
                    if(power != null && power in (0..40)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_green
                        )
                    }else if(power != null && power in (41..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_green
                        )
                    }else if(power != null && power in (51..75)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_green
                        )
                    }else if(power != null && power in (76..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_green
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_green
                        )
                    }
                }
                // The pink level uses the brown drawables, the same mapping as in getBikeIconRes.
                ColorLevel.pink.name->{
                    if(power != null && power in (0..40)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_brown
                        )
                    }else if(power != null && power in (41..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_brown
                        )
                    }else if(power != null && power in (51..75)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_brown
                        )
                    }else if(power != null && power in (76..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_brown
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_brown
                        )
                    }
                }
                ColorLevel.yellow.name->{
                    if(power != null && power in (0..40)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_yellow
                        )
                    }else if(power != null && power in (41..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_yellow
                        )
                    }else if(power != null && power in (51..75)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_yellow
                        )
                    }else if(power != null && power in (76..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_yellow
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_yellow
                        )
                    }
                }
                ColorLevel.orange.name->{
                    if(power != null && power in (0..40)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_orange
                        )
                    }else if(power != null && power in (41..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_orange
                        )
                    }else if(power != null && power in (51..75)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_orange
                        )
                    }else if(power != null && power in (76..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_orange
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_orange
                        )
                    }
                }
                else->{
                    if(power != null && power in (0..40)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_yellow
                        )
                    }else if(power != null && power in (41..50)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_2_yellow
                        )
                    }else if(power != null && power in (51..75)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_3_yellow
                        )
                    }else if(power != null && power in (76..100)){
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_4_yellow
                        )
                    }else{
                        ImageUtils.decodeScaledBitmap(
                            res,
                            R.drawable.ic_map_bike_power_1_yellow
                        )
                    }
                }
            }
        }else{
            if(power != null && power in (0..40)){
                ImageUtils.decodeScaledBitmap(
                    res,
                    R.drawable.ic_map_bike_power_1_yellow
                )
            }else if(power != null && power in (41..50)){
                ImageUtils.decodeScaledBitmap(
                    res,
                    R.drawable.ic_map_bike_power_2_yellow
                )
            }else if(power != null && power in (51..75)){
                ImageUtils.decodeScaledBitmap(
                    res,
                    R.drawable.ic_map_bike_power_3_yellow
                )
            }else if(power != null && power in (76..100)){
                ImageUtils.decodeScaledBitmap(
                    res,
                    R.drawable.ic_map_bike_power_4_yellow
                )
            }else{
                ImageUtils.decodeScaledBitmap(
                    res,
                    R.drawable.ic_map_bike_power_1_yellow
                )
            }
        }
        return bitmap
    }

}
