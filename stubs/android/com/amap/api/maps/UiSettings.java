// Stand-in for AMap's UiSettings: the map's control and gesture switches (kept; the stand-in draws no controls).
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, rotateGestures = true, tiltGestures = true, myLocationButton, scaleByMapCenter;

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isTiltGesturesEnabled() { return tiltGestures; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public boolean isGestureScaleByMapCenter() { return scaleByMapCenter; }

    public void setGestureScaleByMapCenter(boolean enabled) { scaleByMapCenter = enabled; }
}
