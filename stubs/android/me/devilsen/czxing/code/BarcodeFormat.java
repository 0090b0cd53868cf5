// Stand-in for CZXing's BarcodeFormat: the kind of code a ScanView read.
package me.devilsen.czxing.code;

public enum BarcodeFormat {
    /**
     * Only QR_CODE here; CZXing lists many formats.
     */
    QR_CODE
}
