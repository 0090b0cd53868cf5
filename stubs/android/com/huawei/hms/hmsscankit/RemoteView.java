// Stand-in for HMS Scan Kit's RemoteView: a plain view (no camera) that reads the code a test hands it (deliverScanResult).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.huawei.hms.ml.scan.HmsScan;
import java.lang.ref.WeakReference;

public class RemoteView extends FrameLayout {
    private static WeakReference<RemoteView> scanning = new WeakReference<>(null);

    /** Test hook, not in the SDK: the resumed, unpaused RemoteView reads this code; false when none is scanning. */
    public static boolean deliverScanResult(String code) {
        RemoteView v = scanning.get();
        if (v == null || !v.resumed || v.paused || v.callback == null) return false;
        v.callback.onResult(new HmsScan[]{new HmsScan(code)});
        return true;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;

        public Builder setContext(Activity context) { this.context = context; return this; }

        public Builder setBoundingBox(Rect boundingBox) { this.boundingBox = boundingBox; return this; }

        public RemoteView build() { return new RemoteView(context, boundingBox); }
    }

    private final Rect boundingBox;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnResultCallback callback;
    private boolean resumed, paused, light;

    private RemoteView(Context context, Rect boundingBox) {
        super(context);
        this.boundingBox = boundingBox;
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFFFFFFFF);
    }

    public void setOnResultCallback(OnResultCallback callback) { this.callback = callback; }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {
        resumed = true;
        scanning = new WeakReference<>(this);
    }

    public void onPause() { resumed = false; }

    public void onStop() {}

    public void onDestroy() { if (scanning.get() == this) scanning.clear(); }

    public void resumeContinuouslyScan() { paused = false; }

    public void pauseContinuouslyScan() { paused = true; }

    /**
     * This stub only flips a flag and no torch is lit, whereas Scan Kit turns the camera flash on
     * or off.
     */
    public boolean switchLight() { light = !light; return light; }

    public boolean getLightStatus() { return light; }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF202020);
        if (boundingBox != null) canvas.drawRect(boundingBox, paint);
    }
}
