// Stand-in for AMap's RideRouteResult: named by the route listener; this stand-in searches walking routes only.
package com.amap.api.services.route;

public class RideRouteResult {
}
