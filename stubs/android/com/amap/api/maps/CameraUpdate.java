// Stand-in for AMap's CameraUpdate: a camera change, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Step { CameraPosition apply(CameraPosition current, int width, int height, float density); }

    final Step step;

    CameraUpdate(Step step) { this.step = step; }
}
