// Stand-in for AMap's RouteSearch: a walking route is the straight path between the two points, answered on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
    public static final int SUCCESS = 1000;
    public static final int INVALID_PARAMETER = 1901;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }

        public LatLonPoint getTo() { return to; }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) { this.fromAndTo = fromAndTo; }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {}

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    /** The answer goes to the listener set when it arrives (the caller may set it after this call). */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FromAndTo ft = query == null ? null : query.getFromAndTo();
            WalkRouteResult result = null;
            int code = INVALID_PARAMETER;
            if (ft != null && ft.getFrom() != null && ft.getTo() != null) {
                // A single step along the straight great-circle line between the points, whereas
                // AMap's search returns a path along streets from its service.
                WalkStep step = new WalkStep(Arrays.asList(ft.getFrom(), ft.getTo()), distance(ft.getFrom(), ft.getTo()));
                WalkPath path = new WalkPath(Collections.singletonList(step), step.getDistance());
                result = new WalkRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(path));
                code = SUCCESS;
            }
            if (listener != null) listener.onWalkRouteSearched(result, code);
        });
    }

    static float distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (float) (2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }
}
