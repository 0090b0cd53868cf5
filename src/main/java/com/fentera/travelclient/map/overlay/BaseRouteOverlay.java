/*
 * Base for drawing a route on an AMap. Subclasses set aMap and the start and end points, then add
 * lines through addPolyline, which records each polyline the map returns. clearOverlays later uses
 * those records, together with the start and end markers and the markers list, to take everything
 * off the map and recycle any held bitmaps.
 */
package com.fentera.travelclient.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class BaseRouteOverlay {
    private Context context;
    
    /**
     * Not set by the constructor: a subclass must assign it before addPolyline runs, or
     * aMap.addPolyline throws a NullPointerException.
     */
    protected AMap aMap;
    protected boolean visible = true;
    protected List<Marker> markers = new ArrayList<Marker>();
    protected List<Polyline> polylines = new ArrayList<Polyline>();
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startPoint,endPoint;

    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    
    public BaseRouteOverlay(Context context){
        this.context = context;
    }
    
    /**
     * 绘制完成
     */
    protected void onRouteDrawn(){}
    
    /**
     * 清空覆盖物
     */
    public void clearOverlays(){
        // Each marker is null-checked because a subclass may never have placed one.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for(Marker marker : markers){
            marker.remove();
        }
        for(Polyline polyline : polylines){
            polyline.remove();
        }
        // recycleBitmaps nulls every bitmap after recycling it, so calling clearOverlays twice
        // does not recycle the same bitmap again.
        recycleBitmaps();
    }
    
    /**
     * 释放图片资源
     */
    private void recycleBitmaps(){
        if(bitmap1 != null){
            bitmap1.recycle();
            bitmap1 = null;
        }
        if(bitmap2 != null){
            bitmap2.recycle();
            bitmap2 = null;
        }
        if(bitmap3 != null){
            bitmap3.recycle();
            bitmap3 = null;
        }
        if(bitmap4 != null){
            bitmap4.recycle();
            bitmap4 = null;
        }
        if(bitmap5 != null){
            bitmap5.recycle();
            bitmap5 = null;
        }
        
    }
    
    /**
     * 增加polyline
     * @param polyOptions polyline option;
     */
    protected void addPolyline(PolylineOptions polyOptions) {
        if (polyOptions == null) {
            return;
        }
        // Only a non-null result is recorded, so polylines holds exactly what clearOverlays can
        // remove.
        Polyline polyline = aMap.addPolyline(polyOptions);
        if (polyline != null) {
            polylines.add(polyline);
        }
    }
    
    /**
     * Subclasses may override this; WalkRouteOverlay reads it for its line width, so by default
     * the walk line is 18 wide.
     */
    protected float getLineWidth(){
        return 18;
    }
    
}
