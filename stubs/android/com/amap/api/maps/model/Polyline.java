// Stand-in for AMap's Polyline: a line overlay kept by its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final List<LatLng> points;
    private final float width, zIndex;
    private final int color;
    private final boolean dotted;

    public Polyline(AMap map, PolylineOptions o) {
        this.map = map;
        this.points = new ArrayList<>(o.points);
        this.width = o.width;
        this.color = o.color;
        this.dotted = o.dotted;
        this.zIndex = o.zIndex;
    }

    public List<LatLng> getPoints() { return points; }

    public float getWidth() { return width; }

    public int getColor() { return color; }

    public boolean isDottedLine() { return dotted; }

    public float getZIndex() { return zIndex; }

    public void remove() { map.removeOverlay(this); }
}
