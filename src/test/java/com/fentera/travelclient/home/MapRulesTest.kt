/*
 * Checks MapOverlayManager's drawing rules and two formatters without a backend. Fences come from
 * a local helper and are drawn on a fresh MapView's map. The drawn outline, polygons and bike
 * markers are then read back, one private map by reflection. The zoom and dangerous-edge checks go
 * through a BikeViewModel and rely on the fences that updateFences stored just before.
 */
package com.fentera.travelclient.home

import android.graphics.Color
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.bus.DateUtils.DurationFormatter
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.BikeDO
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeGpsDO
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.PolygonData
import com.fentera.travelclient.common.enums.FenceType
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.map.MapOverlayManager
import com.fentera.travelclient.home.viewmodel.BikeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MapRulesTest {

    /**
     * Each fence is a triangle (lat, 114.35), (lat, 114.37), (lat + 0.01, 114.37) with centre
     * (lat, 114.36); the four fences sit 0.01° apart, e.g. op spans 30.52–30.53.
     */
    private fun fence(id: String, type: FenceType, lat: Double) = FenceDetailData(
        id, 1L, lat, 114.36, type.code, listOf(arrayOf(lat, 114.35), arrayOf(lat, 114.37), arrayOf(lat + 0.01, 114.37))
    )

    @Test
    fun fencesAreDrawnInTheirTypesColourAndLayer() {
        val app = RuntimeEnvironment.getApplication()
        val map = MapView(app).map
        MapOverlayManager.updateFences(app, map, true, mutableListOf(
            fence("op", FenceType.operation, 30.52), fence("lib", FenceType.normal_return, 30.53),
            fence("gate", FenceType.bad_return, 30.54), fence("teach", FenceType.not_stop, 30.55)
        ))
        // the operation area: a closed outline, its fill shown only when zoomed out
        val outline = MapOverlayManager.polylines["op"]!!.polyline
        assertEquals(Color.parseColor(FenceType.operation.color), outline.color)
        // A closed outline repeats its first point as its last.
        assertEquals(outline.points.first(), outline.points.last())
        val bikes = BikeViewModel()
        // At zoom 14 the operation fill shows; at 17 it hides.
        bikes.zoom(14f)
        assertTrue(MapOverlayManager.polygons["op"]!!.polygon.isVisible)
        bikes.zoom(17f)
        assertFalse(MapOverlayManager.polygons["op"]!!.polygon.isVisible)
        // riding out of it is the dangerous edge
        assertFalse(bikes.isInDangerousEdge(LatLng(30.525, 114.365)))
        assertTrue(bikes.isInDangerousEdge(LatLng(30.6, 114.36)))
        // other fences: filled in their type's colour, no-stop above the return areas
        @Suppress("UNCHECKED_CAST")
        val drawn = MapOverlayManager::class.java.getDeclaredField("fencePolygons")
            .apply { isAccessible = true }.get(MapOverlayManager) as Map<String, PolygonData>
        // Expected z-indexes: bad_return 2, normal_return 3, not_stop 5, which puts no-stop above
        // both return areas.
        for ((id, type, layer) in listOf(Triple("lib", FenceType.normal_return, 3f), Triple("gate", FenceType.bad_return, 2f),
            Triple("teach", FenceType.not_stop, 5f))) {
            assertEquals(Color.parseColor(type.color), drawn[id]!!.polygon.fillColor)
            assertEquals(layer, drawn[id]!!.polygon.zIndex)
        }
    }

    @Test
    fun bikesTakeTheirTypesColourOnlyWhereAllTypesShareTheFences() {
        val types = mutableMapOf("b" to BikeTypeData("b", "单车", "bike", Date(), false, Date(), false, "", "green", "pink"))
        val bike = BikeData(BikeDO("", "b", 0, "", "", "x"), null, null, null)
        UserSession.isGeneralFence = false
        // With isGeneralFence false the icon stays yellow whatever the type; with it true, type
        // b's green icon is used.
        assertEquals(R.drawable.ic_map_bike_selected_yellow, MapOverlayManager.getBikeIconRes(bike, types))
        UserSession.isGeneralFence = true
        assertEquals(R.drawable.ic_map_bike_selected_green, MapOverlayManager.getBikeIconRes(bike, types))
        // A type missing from the map gives no icon resource, yet addBikeMarkers below still
        // places that bike's marker.
        assertNull(MapOverlayManager.getBikeIconRes(BikeData(BikeDO("", "other", 0, "", "", "y"), null, null, null), types))
        // a bike of a type with no colour entry still gets its marker on the map
        val app = RuntimeEnvironment.getApplication()
        val map = MapView(app).map
        val other = BikeData(BikeDO("", "other", 0, "", "", "y"), BikeGpsDO(30.53, 114.36), null, null)
        // blockingFirst waits for the first value emitted, which must be true.
        assertTrue(MapOverlayManager.addBikeMarkers(app, map, mutableListOf(other), types).blockingFirst())
        assertEquals(listOf(other), map.mapScreenMarkers.map { it.`object` })
    }

    @Test
    fun costAndTimeAreFormatted() {
        // formatDecimal drops trailing zeros and rounds to two places: 1.00 gives "1", 2.345 gives
        // "2.35", null gives "0".
        assertEquals("1", NumberUtils.formatDecimal(BigDecimal("1.00")))
        assertEquals("2.35", NumberUtils.formatDecimal(BigDecimal("2.345")))
        assertEquals("0", NumberUtils.formatDecimal(null))
        // 3,725,000 ms is 1 h 2 min 5 s; a negative duration shows as zero; formatCountdown shows
        // minutes and seconds, and 899,999 ms gives 14:59 because the partial second is dropped.
        assertEquals("01:02:05", DurationFormatter.format(3_725_000))
        assertEquals("00:00:00", DurationFormatter.format(-5_000))
        assertEquals("14:59", DurationFormatter.formatCountdown(899_999))
    }
}
