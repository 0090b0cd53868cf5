// Stand-in for AMap's CameraUpdateFactory: camera changes to a point, a zoom, or a bounds fitted into the view.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            double x1 = AMap.mercX(bounds.southwest.longitude), x2 = AMap.mercX(bounds.northeast.longitude);
            double y1 = AMap.mercY(bounds.northeast.latitude), y2 = AMap.mercY(bounds.southwest.latitude);
            double zoom = 20;
            double base = AMap.worldSize(0, d);
            if (x2 > x1) zoom = Math.min(zoom, Math.log(Math.max(1, w - 2 * padding) / (base * (x2 - x1))) / Math.log(2));
            if (y2 > y1) zoom = Math.min(zoom, Math.log(Math.max(1, h - 2 * padding) / (base * (y2 - y1))) / Math.log(2));
            return new CameraPosition(AMap.fromMerc((x1 + x2) / 2, (y1 + y2) / 2), (float) zoom, c.tilt, c.bearing);
        });
    }
}
