// Stand-in for CZXing's ScanActivityDelegate: holds the delegate that would receive results of CZXing's own scan screen.
package me.devilsen.czxing.view;

import android.app.Activity;
import me.devilsen.czxing.code.BarcodeFormat;

public final class ScanActivityDelegate {
    public interface OnScanDelegate { void onScanResult(Activity activity, String result, BarcodeFormat format); }

    private static final ScanActivityDelegate INSTANCE = new ScanActivityDelegate();
    private OnScanDelegate scanResultDelegate;

    public static ScanActivityDelegate getInstance() { return INSTANCE; }

    public void setScanResultDelegate(OnScanDelegate delegate) { this.scanResultDelegate = delegate; }

    public OnScanDelegate getScanResultDelegate() { return scanResultDelegate; }
}
