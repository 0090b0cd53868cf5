/*
 * Draws a walking route as one yellow polyline. The constructor stores the path and converts the
 * start and end points. addToMap then resets the line options and appends every step's points in
 * step order. It hands the finished options to the base addPolyline and returns the first point of
 * each step.
 */
package com.fentera.travelclient.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends BaseRouteOverlay{
    
    private WalkPath walkPath;
    private PolylineOptions polylineOptions;
    
    /**
     * 初始化各数据
     * @param context 上下文
     * @param aMap 地图
     * @param walkPath 步行路线数据
     * @param startPoint 起点
     * @param endPoint 终点
     */
    public WalkRouteOverlay(Context context,AMap aMap,WalkPath walkPath,LatLonPoint startPoint,LatLonPoint endPoint){
        super(context);
        this.aMap = aMap;
        this.walkPath = walkPath;
        // Both points are converted immediately, so a null start or end point fails in the
        // constructor.
        this.startPoint = LatLngConverter.toLatLng(startPoint);
        this.endPoint = LatLngConverter.toLatLng(endPoint);
    }
    
    /**
     * 绘制步行路线，返回每段路的起点
     */
    public List<LatLng> addToMap(){
        // Runs first so that each call starts from fresh options; otherwise a second addToMap
        // would draw the previous route's points again.
        initPolylineOptions();
        List<LatLng> latLngList = new ArrayList<>();
        // Any Throwable is printed and swallowed. If, for example, the third step has an empty
        // polyline, get(0) throws there: the list returns with two points and no line is drawn,
        // because drawRoute comes after the loop.
        try {
            List<WalkStep> walkSteps = walkPath.getSteps();
            for (int i = 0; i < walkSteps.size(); i++) {
                WalkStep walkStep = walkSteps.get(i);
                LatLng latLng = LatLngConverter.toLatLng(walkStep.getPolyline().get(0));
                latLngList.add(latLng);
                addStepPolyline(walkStep);
            }
            // Called before drawRoute, so the hook runs while the points are collected but the
            // polyline is not yet on the map.
            onRouteDrawn();
            drawRoute();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return latLngList;

    }
    
    /**
     * 将walkStep的每一个拐点增加线段点
     * @param walkStep 步行信息
     */
    private void addStepPolyline(WalkStep walkStep){
        // Every step appends to the same options, so consecutive steps join into one continuous
        // line rather than separate segments.
        polylineOptions.addAll(LatLngConverter.toLatLngList(walkStep.getPolyline()));
    }
    
    /**
     * 初始化线段属性
     */
    private void initPolylineOptions(){
        polylineOptions = null;
        // The z-index of 10 and the width from getLineWidth apply to the whole route, since only
        // one polyline is built.
        polylineOptions= new PolylineOptions()
                .width(getLineWidth())
                .zIndex(10)
                .color(Color.parseColor("#F6D036"));
    }
    
    /**
     * 绘制轨迹
     */
    private void drawRoute(){
        addPolyline(polylineOptions);
    }
    
}
