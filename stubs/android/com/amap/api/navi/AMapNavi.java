// Stand-in for AMap's navigator: a walking route is the straight line between the points; navigation follows the device position setting.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import java.util.ArrayList;
import java.util.List;

public class AMapNavi implements AMapLocationClient.DeviceLocationWatcher {
    private static AMapNavi instance;

    /** One navigator per application. */
    public static synchronized AMapNavi getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new AMapNavi(app);
        return instance;
    }

    private final Context context;
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private NaviLatLng end;
    private boolean routeReady, navigating;

    private AMapNavi(Context context) { this.context = context; }

    public void addAMapNaviListener(AMapNaviListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

    public void removeAMapNaviListener(AMapNaviListener listener) { listeners.remove(listener); }

    /** The result reaches the listeners on the main looper. */
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        // Only checks that both points are non-null, whereas AMap's navigator computes an actual
        // walking route through its service.
        new Handler(Looper.getMainLooper()).post(() -> {
            routeReady = from != null && to != null;
            end = to;
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                if (routeReady) l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, "", "success"));
                else l.onCalculateRouteFailure(new AMapCalcRouteResult(3, "start or end missing", "route calculation failed"));
            }
        });
        return true;
    }

    /**
     * naviType is only passed on to onStartNavi: EMULATOR runs no simulated walk here, unlike
     * AMap's emulator navigation, so positions come only from the device setting.
     */
    public boolean startNavi(int naviType) {
        if (!routeReady) return false;
        navigating = true;
        AMapLocationClient.watchDeviceLocation(this, true);
        for (AMapNaviListener l : new ArrayList<>(listeners)) l.onStartNavi(naviType);
        return true;
    }

    public void stopNavi() {
        navigating = false;
        AMapLocationClient.watchDeviceLocation(this, false);
    }

    /** Each new device position is reported; within 10 m of the end the walk has arrived. */
    @Override
    public void onDeviceLocationChanged() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AMapLocation loc = AMapLocationClient.locate(context);
            if (!navigating || loc.getErrorCode() != AMapLocation.LOCATION_SUCCESS) return;
            NaviLatLng here = new NaviLatLng(loc.getLatitude(), loc.getLongitude());
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.onLocationChange(new AMapNaviLocation(here));
            float[] metres = new float[1];
            android.location.Location.distanceBetween(here.getLatitude(), here.getLongitude(), end.getLatitude(), end.getLongitude(), metres);
            if (metres[0] <= 10f) {
                stopNavi();
                for (AMapNaviListener l : new ArrayList<>(listeners)) l.onArriveDestination();
            }
        });
    }
}
