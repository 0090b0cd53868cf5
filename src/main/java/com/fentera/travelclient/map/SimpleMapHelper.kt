/*
 * Prepares an AMap from a MapView for plain display, following the same steps as
 * MapHelper.setupMap but without camera or overlay helpers and with no default arguments. Gestures
 * are limited to panning and center-anchored zoom. A custom style is read from two asset files
 * through its own private loader, with a built-in map type as the fallback. The my-location layer,
 * with an optional icon built from a view, is enabled on request.
 */
package com.fentera.travelclient.map

import android.content.Context
import android.graphics.Color
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.MyLocationStyle
import java.io.IOException
import java.io.InputStream

/**
 * 极简地图管理类，专注于基本地图显示功能
 */
object SimpleMapHelper {
    
    /**
     * 初始化地图基本配置
     * @param context 上下文
     * @param mapView 地图View
     * @param showLocation 是否显示定位
     * @param drawableRes 定位icon视图(不设置则为默认)
     * @return AMap 地图实例
     */
    fun setupMap(
        context: Context,
        mapView: MapView,
        showLocation: Boolean,
        drawableRes: View?
    ): AMap {
        val aMap = mapView.map

        val uiSettings = aMap.uiSettings
        // 禁用缩放控件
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
        val styleData = SimpleMapStyleLoader.loadStyleData(context)
        // If either asset fails, the loader returns null, so the else branch covers a missing file
        // as well as a read error.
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
                
                // A null view keeps the default location icon.
                if (drawableRes != null) {
                    myLocationIcon(BitmapDescriptorFactory.fromView(drawableRes))
                }
            }
            
            aMap.myLocationStyle = myLocationStyle
        }
        
        return aMap
    }

    /**
     * 地图样式加载器
     */
    private object SimpleMapStyleLoader {

        /**
         * 从assets目录加载地图样式数据
         */
        fun loadStyleData(context: Context): ArrayList<ByteArray>? {
            // Declared outside try so that finally can close whatever was opened and the final
            // check can see how far loading got.
            var inputStream: InputStream? = null
            var extraStream: InputStream? = null
            var styleData: ByteArray? = null
            var extraData: ByteArray? = null

            try {
                // 加载主样式文件
                inputStream = context.assets.open("style.data")
                // The buffer size comes from available(), and the buffer is filled by a single
                // read call.
                styleData = ByteArray(inputStream.available())
                inputStream.read(styleData)

                // 加载额外样式数据
                extraStream = context.assets.open("style_extra.data")
                // Reached only after style.data has been read; an IOException on that file leaves
                // extraData null.
                extraData = ByteArray(extraStream.available())
                extraStream.read(extraData)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                    extraStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Returns a two-item list only when both buffers exist, which is the shape setupMap
            // checks for.
            return if (styleData != null && extraData != null) {
                arrayListOf(styleData, extraData)
            } else null
        }
    }
}
