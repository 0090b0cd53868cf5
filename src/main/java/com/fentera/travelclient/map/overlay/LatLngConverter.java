/*
 * Converts AMap search-service LatLonPoint values into map LatLng values, either one at a time or
 * as a whole list. The list form keeps the input order and size.
 */
package com.fentera.travelclient.map.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

class LatLngConverter {
    
    public static int maxPointCount = 2048; // 最大矢量点数
    
    /**
     * 获取LatLonPoint对应的LatLng
     * @param latLonPoint LatLonPoint;
     * @return LatLng
     */
    public static LatLng toLatLng(LatLonPoint latLonPoint){
        // A null point throws a NullPointerException here.
        return new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
    }
    
    /**
     * 获取一系列LatLonPoint对应的LatLng
     * @param latLonPoints 指定位置
     * @return 对应LatLng
     */
    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> latLonPoints){
        // A fresh list is built each call: an empty input gives an empty list, and a null input
        // throws when the loop starts.
        ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
        for(LatLonPoint latLonPoint : latLonPoints){
            LatLng latLng = toLatLng(latLonPoint);
            latLngList.add(latLng);
        }
    
        return latLngList;
    }
    
}
