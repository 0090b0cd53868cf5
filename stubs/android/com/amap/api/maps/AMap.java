// Stand-in for AMap's map controller: keeps a MapView's overlays, camera, listeners and my-location layer; draws shapes, no tiles.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap implements AMapLocationClient.DeviceLocationWatcher {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_NIGHT = 3, MAP_TYPE_NAVI = 4, MAP_TYPE_BUS = 5;

    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<>(); // Marker, Polygon, Polyline in the order added
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private CustomMapStyleOptions customMapStyle;
    private boolean myLocationEnabled, myLocationPending;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;
    private OnMyLocationChangeListener myLocationListener;
    private final List<OnMapTouchListener> touchListeners = new ArrayList<>();
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoView;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    AMap(MapView view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * The style is only stored and never drawn, unlike AMap, which restyles the map with it.
     */
    public void setCustomMapStyle(CustomMapStyleOptions options) { this.customMapStyle = options; }

    public int getMapType() { return mapType; }

    public void setMapType(int type) { this.mapType = type; view.invalidate(); }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** On: the map reports the device position soon, and again whenever it changes. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        AMapLocationClient.watchDeviceLocation(this, enabled);
        if (enabled) onDeviceLocationChanged(); else myLocation = null;
        view.invalidate();
    }

    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }

    public void setMyLocationStyle(MyLocationStyle style) { this.myLocationStyle = style; view.invalidate(); }

    public Location getMyLocation() { return myLocation; }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationListener = listener;
        if (myLocationEnabled) onDeviceLocationChanged();
    }

    @Override
    public void onDeviceLocationChanged() {
        if (myLocationPending) return;
        myLocationPending = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            myLocationPending = false;
            if (!myLocationEnabled) return;
            myLocation = AMapLocationClient.locate(view.getContext());
            view.invalidate();
            if (myLocationListener != null) myLocationListener.onMyLocationChange(myLocation);
        });
    }

    public void addOnMapTouchListener(OnMapTouchListener listener) { touchListeners.add(listener); }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { this.cameraListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.markerClickListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { this.mapClickListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.infoWindowAdapter = adapter; }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        float d = density();
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        CameraPosition next = update.step.apply(camera, w, h, d);
        camera = new CameraPosition(next.target, Math.max(3f, Math.min(20f, next.zoom)), next.tilt, next.bearing);
        changed();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraListener == null) return;
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        });
    }

    /** Moves at once; the change callbacks follow on the main looper, as after an animation. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /** The markers shown, in draw order (a test reads what the map shows through it). */
    public List<Marker> getMapScreenMarkers() { return markersInDrawOrder(); }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(this, options)); }

    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(this, options)); }

    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(this, options)); }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void clear() { clear(false); }

    /** Removes every marker, polygon and polyline; the my-location layer is not an overlay here, so it always stays. */
    public void clear(boolean keepMyLocationOverlay) {
        overlays.clear();
        if (infoMarker != null) hideInfoWindow(infoMarker);
        view.invalidate();
    }

    public void runOnDrawFrame() { view.invalidate(); }

    /** Stand-in internals below: overlays call these. */
    public void removeOverlay(Object overlay) {
        overlays.remove(overlay);
        if (overlay == infoMarker) hideInfoWindow(infoMarker);
        view.invalidate();
    }

    public void showInfoWindow(Marker marker) {
        if (!overlays.contains(marker) || infoWindowAdapter == null) return;
        View v = infoWindowAdapter.getInfoWindow(marker);
        if (v == null) v = infoWindowAdapter.getInfoContents(marker);
        if (v == null) return;
        if (infoView != null) view.removeView(infoView);
        infoMarker = marker;
        infoView = v;
        view.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != infoMarker || infoView == null) return;
        view.removeView(infoView);
        infoView = null;
        infoMarker = null;
    }

    public boolean isInfoWindowShown(Marker marker) { return marker == infoMarker && infoView != null; }

    void onResume() { if (myLocationEnabled) onDeviceLocationChanged(); }

    void onDestroy() {
        AMapLocationClient.watchDeviceLocation(this, false);
        myLocationEnabled = false;
    }

    // Web Mercator projection around the camera target, which sits at the view's centre.
    private float density() { return view.getResources().getDisplayMetrics().density; }

    static double worldSize(float zoom, float density) { return 256.0 * density * Math.pow(2, zoom); }

    static double mercX(double lng) { return (lng + 180.0) / 360.0; }

    static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng fromMerc(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    private PointF toScreen(LatLng p) {
        // Tilt and bearing are kept in the camera but ignored by this projection, whereas AMap
        // tilts and rotates the map by them.
        double ws = worldSize(camera.zoom, density());
        return new PointF((float) ((mercX(p.longitude) - mercX(camera.target.longitude)) * ws + view.getWidth() / 2.0),
                (float) ((mercY(p.latitude) - mercY(camera.target.latitude)) * ws + view.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double ws = worldSize(camera.zoom, density());
        return fromMerc(mercX(camera.target.longitude) + (x - view.getWidth() / 2.0) / ws,
                mercY(camera.target.latitude) + (y - view.getHeight() / 2.0) / ws);
    }

    private void changed() {
        positionInfoWindow();
        view.invalidate();
    }

    void positionInfoWindow() {
        if (infoView == null) return;
        PointF p = toScreen(infoMarker.getPosition());
        infoView.setTranslationX(p.x - infoView.getMeasuredWidth() / 2f);
        infoView.setTranslationY(p.y - iconHeight(infoMarker) - infoView.getMeasuredHeight());
    }

    private float iconHeight(Marker m) { return m.getIcon() != null ? m.getIcon().getHeight() : 24 * density(); }

    private float iconWidth(Marker m) { return m.getIcon() != null ? m.getIcon().getWidth() : 24 * density(); }

    /** Drag pans the camera, a tap hits the top-most marker (anchored at its bottom centre) or the map. */
    boolean onTouch(MotionEvent e) {
        for (OnMapTouchListener l : new ArrayList<>(touchListeners)) l.onTouch(e);
        float x = e.getX(), y = e.getY();
        // Only one-finger drag and tap are handled here, and UiSettings is never consulted; there
        // is no pinch zoom or rotation, whereas AMap zooms on pinch and honours its gesture
        // settings.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    camera = new CameraPosition(fromScreen(view.getWidth() / 2f - (x - lastX), view.getHeight() / 2f - (y - lastY)), camera.zoom, camera.tilt, camera.bearing);
                    changed();
                    if (cameraListener != null) cameraListener.onCameraChange(camera);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (cameraListener != null) cameraListener.onCameraChangeFinish(camera);
                } else {
                    tap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        List<Marker> markers = markersInDrawOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            PointF p = toScreen(m.getPosition());
            float w = iconWidth(m), h = iconHeight(m);
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return;
            }
        }
        if (infoMarker != null) hideInfoWindow(infoMarker);
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    /**
     * This list also backs getMapScreenMarkers, so that call returns visible markers even when
     * they are off screen, whereas AMap's call gives only the markers within the screen area.
     */
    private List<Marker> markersInDrawOrder() {
        List<Marker> markers = new ArrayList<>();
        for (Object o : overlays) if (o instanceof Marker && ((Marker) o).isVisible()) markers.add((Marker) o);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return markers;
    }

    void draw(Canvas c) {
        // Only the night type changes the drawing; satellite and the other types look like the
        // normal map here, where AMap shows different imagery for each.
        c.drawColor(mapType == MAP_TYPE_NIGHT ? 0xFF1F2A36 : 0xFFEDEAE2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Object> shapes = new ArrayList<>();
        for (Object o : overlays) if (!(o instanceof Marker)) shapes.add(o);
        shapes.sort((a, b) -> Float.compare(zIndexOf(a), zIndexOf(b)));
        for (Object o : shapes) {
            if (o instanceof Polygon) {
                Polygon g = (Polygon) o;
                if (!g.isVisible()) continue;
                Path path = pathOf(g.getPoints(), true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(g.getFillColor());
                c.drawPath(path, paint);
                if (g.getStrokeWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(g.getStrokeWidth());
                    paint.setColor(g.getStrokeColor());
                    c.drawPath(path, paint);
                }
            } else {
                Polyline l = (Polyline) o;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(l.getWidth());
                paint.setColor(l.getColor());
                paint.setPathEffect(l.isDottedLine() ? new DashPathEffect(new float[]{l.getWidth() * 2, l.getWidth()}, 0) : null);
                c.drawPath(pathOf(l.getPoints(), false), paint);
                paint.setPathEffect(null);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (myLocationEnabled && myLocation != null && myLocation.getLatitude() != 0.0 && myLocationStyle.isMyLocationShowing()) {
            PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            BitmapDescriptor icon = myLocationStyle.getMyLocationIcon();
            if (icon != null && icon.getBitmap() != null) {
                c.drawBitmap(icon.getBitmap(), p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
            } else {
                paint.setColor(0xFFFFFFFF);
                c.drawCircle(p.x, p.y, 9 * density(), paint);
                paint.setColor(0xFF2196F3);
                c.drawCircle(p.x, p.y, 6 * density(), paint);
            }
        }
        for (Marker m : markersInDrawOrder()) {
            PointF p = toScreen(m.getPosition());
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap() : null;
            if (b != null) {
                c.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), paint);
            } else {
                paint.setColor(0xFFE53935);
                c.drawCircle(p.x, p.y - 12 * density(), 10 * density(), paint);
            }
        }
    }

    private static float zIndexOf(Object o) { return o instanceof Polygon ? ((Polygon) o).getZIndex() : ((Polyline) o).getZIndex(); }

    private Path pathOf(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }
}
