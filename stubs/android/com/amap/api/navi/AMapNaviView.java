// Stand-in for AMap's AMapNaviView: a plain view with the navigation lifecycle and its listener (draws nothing).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) { super(context); }

    public AMapNaviView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }

    /**
     * Empty, as are onResume and onPause; AMap's view runs its map through them.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() { listener = null; }
}
