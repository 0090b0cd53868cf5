// Stand-in for AMap's AMapNaviViewListener: the navigation view's callbacks.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();
    void onNaviCancel();
    void onNaviMapMode(int mode);
    void onNaviTurnClick();
    void onNextRoadClick();
    void onScanViewButtonClick();
    void onLockMap(boolean locked);
    void onNaviViewLoaded();
    void onMapTypeChanged(int mapType);
    void onNaviViewShowMode(int showMode);
    boolean onNaviBackClick();
}
