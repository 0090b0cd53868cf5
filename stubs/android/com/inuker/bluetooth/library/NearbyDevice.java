// Part of the BluetoothKit stand-in: a BLE device (bike lock) in radio range of this phone. A test or the start puts one in range.
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A plain device: it advertises its name and scan record, takes connections, keeps what the phone
 * writes to it (received) and sends notifications on the characteristics the phone subscribed to.
 * A lock with its own replies overrides onWrite.
 */
public class NearbyDevice {
    private static final Map<String, NearbyDevice> inRange = new HashMap<>();

    public final String name;
    public final String address;
    public final byte[] scanRecord;
    public final List<byte[]> received = new ArrayList<>();

    boolean connected;
    final Map<String, BleNotifyResponse> subscriptions = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NearbyDevice(String name, String address, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.scanRecord = scanRecord;
    }

    public static void add(NearbyDevice device) {
        synchronized (inRange) {
            inRange.put(device.address, device);
        }
    }

    public static void remove(String address) {
        synchronized (inRange) {
            inRange.remove(address);
        }
    }

    static List<NearbyDevice> all() {
        synchronized (inRange) {
            return new ArrayList<>(inRange.values());
        }
    }

    static NearbyDevice get(String address) {
        synchronized (inRange) {
            return inRange.get(address);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Called for every write the phone makes; keeps the bytes. */
    protected void onWrite(UUID service, UUID character, byte[] value) {
        received.add(value);
    }

    /** Sends a notification; it reaches the phone only on a subscribed characteristic of a live connection. */
    public void notify(UUID service, UUID character, byte[] value) {
        final BleNotifyResponse response = subscriptions.get(key(service, character));
        if (connected && response != null) {
            handler.post(() -> response.onNotify(service, character, value));
        }
    }

    static String key(UUID service, UUID character) {
        return (service + "/" + character).toLowerCase();
    }
}
