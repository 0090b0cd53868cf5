// Part of the BluetoothKit stand-in: a BLE device (bike lock) in radio range of this phone. A test or the start puts one in range.
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A device: it advertises its name and scan record, takes connections, keeps what the phone
 * writes to it (received) and sends notifications on the characteristics the phone subscribed to.
 * As a bike lock it answers a command "*ACTION arg" with "ACTION OK arg" on the subscribed
 * characteristics of the service written to: a lock named "8…" takes and answers whole binary
 * packets, the others ("JDY1…", "JDY2…") text lines ending "\r\n"; a "JDY2…" lock answers only
 * once the last six characters of its name were written to it.
 */
public class NearbyDevice {
    private static final Map<String, NearbyDevice> inRange = new HashMap<>();

    public final String name;
    public final String address;
    public final byte[] scanRecord;
    public final List<byte[]> received = new ArrayList<>();

    boolean connected;
    final Map<String, BleNotifyResponse> subscriptions = new HashMap<>();
    private final StringBuilder line = new StringBuilder();
    private boolean paired;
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

    /** Called for every write the phone makes; keeps the bytes and answers a command. */
    protected void onWrite(UUID service, UUID character, byte[] value) {
        received.add(value);
        String text = new String(value, StandardCharsets.UTF_8);
        String password = name.substring(Math.max(0, name.length() - 6));
        if (name.startsWith("JDY2") && (!paired || text.equals(password))) {
            paired = text.equals(password);
            return;
        }
        if (!name.startsWith("8")) {
            line.append(text);
            int end = line.indexOf("\r\n");
            if (end < 0) return;
            text = line.substring(0, end);
            line.delete(0, end + 2);
        }
        if (!text.startsWith("*") || text.startsWith("*END")) return;
        String[] command = text.substring(1).split(" ", 2);
        String answer = command[0] + " OK " + (command.length > 1 ? command[1] : "") + (name.startsWith("8") ? "" : "\r\n");
        String prefix = key(service, character).split("/")[0] + "/";
        for (String key : new ArrayList<>(subscriptions.keySet())) {
            if (key.startsWith(prefix)) notify(service, UUID.fromString(key.substring(prefix.length())), answer.getBytes(StandardCharsets.UTF_8));
        }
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
