/*
 * Configures an AMap taken from a MapView and then moves or clears it. setupMap limits gestures to
 * panning and center-anchored zoom. It applies a custom style that the private loader reads from
 * two asset files, and falls back to a built-in map type when either file cannot be read. On
 * request it also turns on the my-location layer. The camera helpers animate either to a fixed
 * zoom or to a box around a list of points, while clearMap and resetHome pass the work to
 * MapOverlayManager.
 */
package com.fentera.travelclient.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.fentera.travelclient.home.map.MapOverlayManager
import java.io.IOException
import java.io.InputStream

object MapHelper {
    
    /**
     * 初始化地图基本配置
     * @param context 上下文
     * @param mapView 地图View
     * @param showLocation 是否显示定位
     * @param drawableRes 定位icon(不设置则为默认)
     * @return AMap 地图实例
     */
    fun setupMap(
        context: Context,
        mapView: MapView,
        showLocation: Boolean = false,
        locationDrawable: Bitmap? = null,
        drawableRes: View? = null
    ): AMap {
        // Every setting below changes this one map instance, and the same instance is returned to
        // the caller.
        val aMap = mapView.map
        
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false
        // 禁用旋转手势
        uiSettings.isRotateGesturesEnabled = false
        // 禁用倾斜手势
        uiSettings.isTiltGesturesEnabled = false
        // 隐藏回到我的位置按钮
        uiSettings.isMyLocationButtonEnabled = false
        // 以地图中心为手势缩放中心
        uiSettings.isGestureScaleByMapCenter = true
        
        // 加载自定义地图样式
        val styleData = MapStyleLoader.loadStyleData(context)
        // The size check protects the index reads below; the loader returns either null or a
        // two-item list, so a failure on either asset ends in the else branch.
        if (styleData != null && styleData.size == 2) {
            aMap.setCustomMapStyle(
                CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleData(styleData[0])
                    .setStyleExtraData(styleData[1])
            )
        } else {
            // 如果自定义样式加载失败，改用内置地图类型
            aMap.mapType = 4
        }
        
        // 设置定位相关
        if (showLocation) {
            // 添加定位显示
            aMap.isMyLocationEnabled = true
            
            // 设置定位样式
            val myLocationStyle = MyLocationStyle().apply {
                // 设置连续定位模式
                myLocationType(5)
                // 显示我的位置
                showMyLocation(true)
                // 定位样式不设置边框和填充色
                strokeColor(Color.TRANSPARENT)
                radiusFillColor(Color.TRANSPARENT)
                
                // With no view supplied, the default location icon is kept.
                if (drawableRes != null) {

                    myLocationIcon(BitmapDescriptorFactory.fromView(drawableRes))
                }
            }
            
            aMap.myLocationStyle = myLocationStyle
        }
        
        return aMap
    }

    /**
     * 地图镜头移动到指定位置（带动画）
     */
    fun moveCameraTo(aMap: AMap, latLng: LatLng) {
        // Zoom is fixed at 18 whatever the current zoom is, so every call ends at the same scale
        // centered on latLng.
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        aMap.animateCamera(update)
    }
    
    /**
     * 地图镜头移动到群组范围视图
     */
    fun zoomToBounds(aMap: AMap, latLngList: List<LatLng>) {
        // An empty list is ignored because a bounds builder with no points has nothing to enclose;
        // a single point makes a box collapsed onto that point.
        if (latLngList.isNotEmpty()) {
            val boundsBuilder = LatLngBounds.builder()
            latLngList.forEach { boundsBuilder.include(it) }
            val bounds = boundsBuilder.build()
            // A margin of 100 pixels on each side keeps markers at the edge of the box away from
            // the screen border.
            val padding = 100
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
        }
    }
    
    /**
     * Removing overlays is left to MapOverlayManager, which is given the map.
     */
    fun clearMap(aMap: AMap) {
        MapOverlayManager.clear(aMap)
    }
    
    fun resetHome() {
        MapOverlayManager.resetAll()
    }
    
    /**
     * 地图样式加载器
     */
    private object MapStyleLoader {
        /**
         * 从assets目录加载地图样式数据
         */
        fun loadStyleData(context: Context): ArrayList<ByteArray>? {
            // The streams and buffers are declared outside try so that finally can close whatever
            // was opened and the result check can see how far loading got.
            var inputStream: InputStream? = null
            var extraStream: InputStream? = null
            var styleData: ByteArray? = null
            var extraData: ByteArray? = null

            try {
                // 加载主样式文件
                inputStream = context.assets.open("style.data")
                // The buffer is sized from available() and filled by a single read call; the bytes
                // are handed to the map unchanged.
                styleData = ByteArray(inputStream.available())
                inputStream.read(styleData)

                // 加载额外样式数据
                extraStream = context.assets.open("style_extra.data")
                // The extra file is opened only after the main one has been read, so an
                // IOException on style.data leaves extraData null and the method returns null.
                extraData = ByteArray(extraStream.available())
                extraStream.read(extraData)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // Closing runs on both success and failure, and the null-safe calls skip any
                    // stream that was never opened.
                    inputStream?.close()
                    extraStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // The result is non-null only when both buffers were allocated; for example, a missing
            // style_extra.data yields null, and setupMap then uses the built-in map type.
            return if (styleData != null && extraData != null) {
                arrayListOf(styleData, extraData)
            } else null
        }
    }
}
