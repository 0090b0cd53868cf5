/*
 * Callback interfaces that BleManager uses to report scan progress, the set found by a one-off
 * scan, connection changes, and readiness and incoming data keyed by the device type string.
 */
package com.fentera.baselibrary.ble;

import java.util.Set;

public interface BleListener {
    interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }

    interface DataListener {
        void onReady(String deviceType);
        void onDataReceived(String deviceType, String data);
    }

    interface ScanCallback {
        void onScanStart();
        void onDeviceFound(String name, String address);
        void onScanStop();
        void onScanCancel();
    }

    interface DeviceListCallback {
        void onDevicesFound(Set<String> devices);
    }
}
