// Stand-in for AMap's Polygon: an area overlay kept by its AMap, with a point-in-area test.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final AMap map;
    private final List<LatLng> points;
    private final float strokeWidth, zIndex;
    private final int fillColor, strokeColor;
    private boolean visible;

    public Polygon(AMap map, PolygonOptions o) {
        this.map = map;
        // Holes in the options are not copied, so this stub cuts nothing out and contains ignores
        // them, unlike AMap, which cuts the holes out of the polygon.
        this.points = new ArrayList<>(o.points);
        this.strokeWidth = o.strokeWidth;
        this.fillColor = o.fillColor;
        this.strokeColor = o.strokeColor;
        this.zIndex = o.zIndex;
        this.visible = o.visible;
    }

    public List<LatLng> getPoints() { return points; }

    public float getStrokeWidth() { return strokeWidth; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }

    public float getZIndex() { return zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; map.runOnDrawFrame(); }

    /** Even-odd ray test of the point against the outline. */
    public boolean contains(LatLng p) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void remove() { map.removeOverlay(this); }
}
