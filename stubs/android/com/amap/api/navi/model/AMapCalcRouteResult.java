// Stand-in for AMap's AMapCalcRouteResult: outcome of a route calculation (error code 0 = success).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDetail, errorDescription;

    public AMapCalcRouteResult(int errorCode, String errorDetail, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorDetail() { return errorDetail; }

    public String getErrorDescription() { return errorDescription; }
}
