// Stand-in for AMap's MyLocationStyle: how the map shows the device's own position.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType = 4;
    private boolean showMyLocation = true;
    private int strokeColor = 0xFF2196F3, radiusFillColor = 0x302196F3;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle myLocationType(int type) { this.myLocationType = type; return this; }

    public MyLocationStyle showMyLocation(boolean show) { this.showMyLocation = show; return this; }

    public MyLocationStyle strokeColor(int color) { this.strokeColor = color; return this; }

    public MyLocationStyle radiusFillColor(int color) { this.radiusFillColor = color; return this; }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { this.myLocationIcon = icon; return this; }

    public int getMyLocationType() { return myLocationType; }

    public boolean isMyLocationShowing() { return showMyLocation; }

    public int getStrokeColor() { return strokeColor; }

    public int getRadiusFillColor() { return radiusFillColor; }

    public BitmapDescriptor getMyLocationIcon() { return myLocationIcon; }
}
