// Stand-in for AMap's Marker: a point overlay kept by its AMap, with an attached object and info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private boolean visible = true;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; map.runOnDrawFrame(); }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; map.runOnDrawFrame(); }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.runOnDrawFrame(); }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; map.runOnDrawFrame(); }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public void hideInfoWindow() { map.hideInfoWindow(this); }

    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }

    public void remove() { map.removeOverlay(this); }
}
