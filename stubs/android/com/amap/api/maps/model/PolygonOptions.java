// Stand-in for AMap's PolygonOptions: outline points, colours and z-order of a polygon to add.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    final List<BaseHoleOptions> holes = new ArrayList<>();
    float strokeWidth = 10f;
    int fillColor = 0xFF000000;
    int strokeColor = 0xFF000000;
    boolean usePolylineStroke;
    float zIndex;
    boolean visible = true;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolygonOptions addHoles(BaseHoleOptions... holes) { this.holes.addAll(Arrays.asList(holes)); return this; }

    public PolygonOptions strokeWidth(float width) { this.strokeWidth = width; return this; }

    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }

    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }

    /**
     * Stored only: nothing in this stub reads it, whereas AMap uses it to choose how the outline
     * is drawn.
     */
    public PolygonOptions usePolylineStroke(boolean use) { this.usePolylineStroke = use; return this; }

    public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
}
