// Stand-in for CZXing's ScanView: a plain view (no camera) that reads the code a test hands it (deliverScanResult).
package me.devilsen.czxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.lang.ref.WeakReference;
import me.devilsen.czxing.code.BarcodeFormat;

public class ScanView extends FrameLayout {
    private static WeakReference<ScanView> scanning = new WeakReference<>(null);

    /** Test hook, not in the SDK: the ScanView with open camera and running scan reads this QR code; false when none. */
    public static boolean deliverScanResult(String code) {
        ScanView v = scanning.get();
        if (v == null || !v.cameraOpen || !v.scanningNow || v.listener == null) return false;
        v.listener.onScanSuccess(code, BarcodeFormat.QR_CODE);
        return true;
    }

    private ScanListener listener;
    private boolean cameraOpen, scanningNow, flashOn;

    public ScanView(Context context) { this(context, null); }

    public ScanView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFF202020);
    }

    public void setScanListener(ScanListener listener) { this.listener = listener; }

    /**
     * Only sets a flag; no camera opens and no preview is shown.
     */
    public void openCamera() { cameraOpen = true; }

    public void closeCamera() { cameraOpen = false; }

    public void startScan() {
        scanningNow = true;
        // Only the ScanView that most recently called startScan can receive deliverScanResult.
        scanning = new WeakReference<>(this);
    }

    public void stopScan() { scanningNow = false; }

    /**
     * Only flips a flag, whereas CZXing switches the camera torch.
     */
    public void onFlashLightClick() { flashOn = !flashOn; }

    public void onDestroy() { if (scanning.get() == this) scanning.clear(); }
}
