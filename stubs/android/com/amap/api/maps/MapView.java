// Stand-in for AMap's MapView: a plain view group that keeps its AMap, draws its overlays and hosts the info window.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() { return map; }

    /**
     * Empty in this stub, since the constructor already builds the map; the real MapView needs
     * this call to set up its map.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() { map.onResume(); }

    public void onPause() {}

    public void onDestroy() { map.onDestroy(); }

    @Override
    protected void onDraw(Canvas canvas) { map.draw(canvas); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.positionInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return map.onTouch(event); }
}
