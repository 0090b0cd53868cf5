// Stand-in for AMap's location client: reports the device position held by a setting (setTestLocation), no GPS.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AMapLocationClient {
    /** Told whenever the device position setting changes (used by the map and navigation stand-ins). */
    public interface DeviceLocationWatcher { void onDeviceLocationChanged(); }

    private static double[] deviceFix = defaultFix();
    private static final Set<DeviceLocationWatcher> watchers = Collections.newSetFromMap(new WeakHashMap<>());

    private static double[] defaultFix() {
        String p = System.getProperty("amap.location"); // "lat,lng"; unset: the map's default centre
        if (p == null) return new double[]{39.90923, 116.397428};
        String[] s = p.split(",");
        return new double[]{Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim())};
    }

    /** Test hook, not in the SDK: the device reports this position (map coordinates) from now on. */
    public static void setTestLocation(double latitude, double longitude) {
        deviceFix = new double[]{latitude, longitude};
        for (DeviceLocationWatcher w : new ArrayList<>(watchers)) w.onDeviceLocationChanged();
    }

    /** Test hook, not in the SDK: the device has no position fix from now on. */
    public static void setTestLocationUnavailable() {
        deviceFix = null;
        for (DeviceLocationWatcher w : new ArrayList<>(watchers)) w.onDeviceLocationChanged();
    }

    public static void watchDeviceLocation(DeviceLocationWatcher w, boolean watch) {
        if (watch) watchers.add(w); else watchers.remove(w);
    }

    /** One fix as the device gives it now: no location permission, no fix, or the set position. */
    public static AMapLocation locate(Context context) {
        AMapLocation loc = new AMapLocation("lbs");
        loc.setTime(System.currentTimeMillis());
        boolean permitted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        double[] fix = deviceFix;
        if (!permitted) {
            loc.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            loc.setErrorInfo("location permission missing");
        } else if (fix == null) {
            loc.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
            loc.setErrorInfo("no position fix");
        } else {
            loc.setLatitude(fix[0]);
            loc.setLongitude(fix[1]);
            loc.setAccuracy(10f);
        }
        return loc;
    }

    private final Context context;
    private final DeviceLocationWatcher watcher = this::deliverSoon;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastKnown;
    private boolean started;

    public AMapLocationClient(Context context) { this.context = context.getApplicationContext(); }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option == null ? new AMapLocationClientOption() : option; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /** Reports once soon, then again whenever the device position changes (unless once-location is set). */
    public void startLocation() {
        started = true;
        watchDeviceLocation(watcher, true);
        deliverSoon();
    }

    public void stopLocation() {
        started = false;
        watchDeviceLocation(watcher, false);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() { return started; }

    public AMapLocation getLastKnownLocation() { return lastKnown; }

    /**
     * Fixes come only on start and when a test hook changes the position; the option's interval is
     * never read, whereas AMap's client in continuous mode reports again every interval.
     */
    private void deliverSoon() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            AMapLocation loc = locate(context);
            if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) lastKnown = loc;
            if (option.isOnceLocation()) stopLocation();
            if (listener != null) listener.onLocationChanged(loc);
        });
    }
}
