// Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library): BLE search, connect, notify and write against the NearbyDevice list.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Results arrive on the main thread, as with the library. */
public class BluetoothClient {
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;
    private static final int STATUS_CONNECTED = 0x10;
    private static final int STATUS_DISCONNECTED = 0x20;
    private static final int STATUS_DEVICE_CONNECTED = 2;
    private static final int STATUS_DEVICE_DISCONNECTED = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private SearchResponse searching;
    private Runnable searchEnd;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether the phone's Bluetooth adapter is on. */
    public boolean isBluetoothOpened() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Reports every device in range (when Bluetooth is on), then stops after the request's duration. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searching = response;
        response.onSearchStarted();
        if (isBluetoothOpened()) {
            for (final NearbyDevice device : NearbyDevice.all()) {
                handler.post(() -> {
                    if (searching == response) {
                        response.onDeviceFounded(new SearchResult(device.name, device.address, device.scanRecord));
                    }
                });
            }
        }
        searchEnd = () -> {
            searching = null;
            response.onSearchStopped();
        };
        handler.postDelayed(searchEnd, request.getDuration());
    }

    public void stopSearch() {
        if (searching != null) {
            SearchResponse response = searching;
            searching = null;
            handler.removeCallbacks(searchEnd);
            response.onSearchCanceled();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            statusListeners.put(mac, list = new ArrayList<>());
        }
        list.add(listener);
    }

    /** Succeeds when the device is in range and Bluetooth is on; otherwise fails once every try has timed out. */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final NearbyDevice device = NearbyDevice.get(mac);
        if (device != null && isBluetoothOpened()) {
            handler.post(() -> {
                device.connected = true;
                changeStatus(mac, STATUS_CONNECTED);
                response.onResponse(REQUEST_SUCCESS, new BleGattProfile());
            });
        } else {
            long wait = (long) options.getConnectTimeout() * (options.getConnectRetry() + 1);
            handler.postDelayed(() -> response.onResponse(REQUEST_FAILED, null), wait);
        }
    }

    /**
     * This stub only ever gives 0 or 2, never the connecting (1) or disconnecting (3) states the
     * library can also report.
     */
    public int getConnectStatus(String mac) {
        NearbyDevice device = NearbyDevice.get(mac);
        return device != null && device.connected ? STATUS_DEVICE_CONNECTED : STATUS_DEVICE_DISCONNECTED;
    }

    public void disconnect(final String mac) {
        final NearbyDevice device = NearbyDevice.get(mac);
        if (device != null && device.connected) {
            device.connected = false;
            device.subscriptions.clear();
            handler.post(() -> changeStatus(mac, STATUS_DISCONNECTED));
        }
    }

    /**
     * This stub answers with the MTU that was asked for and changes nothing; the library reports
     * the MTU the device actually agreed to, which can be smaller.
     */
    public void requestMtu(String mac, final int mtu, final BleMtuResponse response) {
        final boolean ok = getConnectStatus(mac) == STATUS_DEVICE_CONNECTED;
        handler.post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED, ok ? mtu : null));
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        NearbyDevice device = NearbyDevice.get(mac);
        final boolean ok = device != null && device.connected;
        if (ok) {
            device.subscriptions.put(NearbyDevice.key(service, character), response);
        }
        handler.post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    public void write(String mac, final UUID service, final UUID character, final byte[] value, final BleWriteResponse response) {
        final NearbyDevice device = NearbyDevice.get(mac);
        handler.post(() -> {
            boolean ok = device != null && device.connected;
            if (ok) {
                device.onWrite(service, character, value);
            }
            response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
        });
    }

    private void changeStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }
}
