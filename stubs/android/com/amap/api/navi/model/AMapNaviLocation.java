// Stand-in for AMap's AMapNaviLocation: the walker's position during navigation.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) { this.coord = coord; }

    public NaviLatLng getCoord() { return coord; }
}
