/*
 * Singleton that finds, connects to and exchanges data with BLE peripherals through a
 * BluetoothClient. connect searches for an advertised name derived from a type string. On a match,
 * connectDevice creates a BleDevice, stores it under both the type string and the MAC, and opens
 * the link; after that it requests a larger MTU and subscribes to notifications on characteristics
 * chosen by the type's first character. Outgoing data goes through BleDevice.write into a
 * PacketQueue, whose onSend calls sendBytes and whose write acknowledgements release the next
 * packet. init must run first, on a thread with a Looper, because the Handler it creates drives
 * delayed packets.
 */
package com.fentera.baselibrary.ble;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.fentera.baselibrary.bus.Logger;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleManager {

    private static BleManager instance;

    private String logTag = "BLE_TEST,";
    private Handler handler;
    private BleConnectOptions connectOptions;
    private SearchRequest searchRequest;
    /**
     * Each BleDevice is stored twice: under its type string for the write and state methods, and
     * under its MAC for connection status events.
     */
    private Map<String, BleDevice> devices = new HashMap<>();

    private BluetoothClient bluetoothClient;
    private SearchResponse searchResponse;
    private BleConnectStatusListener connectStatusListener;

    /**
     * Set by connect and read by the shared search callback. targetAddress is the type string that
     * becomes the device key and name, and targetName is the advertised name to match.
     */
    private String targetAddress;
    private String targetName;

    private BleListener.DataListener dataListener;
    private BleListener.ScanCallback scanCallback;
    private BleListener.DeviceListCallback deviceListCallback;
    private BleListener.ConnectionListener connectionListener;

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }


    /**
     * Replaces the client, the handler and the device map, so calling it again forgets devices and
     * queues created earlier.
     */
    public void init(Context context) {
        bluetoothClient = new BluetoothClient(context);
        handler = new Handler();
        devices = new HashMap<>();
        initOptions();
        setupCallbacks();
    }

    /**
     * Names starting with 8 or JDY are matched as given, and any other value is prefixed, so
     * connect("123") waits for the advertised name "JDY123". The type string itself is kept as
     * targetAddress. Does nothing before init.
     */
    public void connect(String address) {
        if (!isInitialized()) {
            return;
        }
        if (address.startsWith("8") || address.startsWith("JDY")) {
            targetName = address;
        } else {
            targetName = "JDY" + address;
        }
        targetAddress = address;
        // Uses the shared searchResponse, so only the most recent target is matched; the search
        // runs for up to 10 seconds.
        bluetoothClient.search(searchRequest, searchResponse);
    }


    /**
     * Independent one-off search. Candidates gathered during this call are reported through
     * deviceListCallback when the search stops or is cancelled, and the set may be empty. This
     * creates the client if needed but not the handler, so connecting still requires init.
     */
    public void scanDevices(Context context) {

        if (bluetoothClient == null) {
            bluetoothClient = new BluetoothClient(context);
        }
        // Holds candidates for this scan only; as a set, a device that is seen repeatedly is
        // reported once.
        Set<String> foundDevices = new HashSet<>();

        // This local response is separate from the field used by connect, so the scan neither
        // triggers connections nor raises ScanCallback events.
        SearchResponse searchResponse = new SearchResponse() {
            @Override
            public void onDeviceFounded(SearchResult searchResult) {

                if (searchResult.getName().equals("NULL") || searchResult.getName().isEmpty() || searchResult.getName() == null) {
                    // Devices without a name are recognised by their manufacturer-specific advertising data
                    Beacon scanRecord = new Beacon(searchResult.scanRecord);
                    for (BeaconItem ad : scanRecord.mItems) {
                        if (ad.type == 0xFF) {
                            // Lowercase hex of the manufacturer data, so bytes 0x0A 0xFF give
                            // "0aff"; matching candidates are reported as "DD#" followed by that
                            // hex.
                            String longMac = bytesToHex(ad.bytes);

                            if (longMac.startsWith("c000594a")) {
                                foundDevices.add("DD#" + longMac);
                            }
                        }
                    }

                } else {
                    // Named devices are kept only when the name is 15 characters long or starts
                    // with JDY.
                    if (searchResult.getName().length() == 15 || searchResult.getName().startsWith("JDY")) {
                        foundDevices.add(searchResult.getName());
                    }
                }

            }

            @Override
            public void onSearchStarted() {}

            @Override
            public void onSearchStopped() {
                if (deviceListCallback != null) {
                    deviceListCallback.onDevicesFound(foundDevices);
                }
            }

            @Override
            public void onSearchCanceled() {
                if (deviceListCallback != null) {
                    deviceListCallback.onDevicesFound(foundDevices);
                }
            }
        };
        // Scans for 5 seconds, once; the collected set is delivered when the search stops or is
        // cancelled.
        bluetoothClient.search(new SearchRequest.Builder().searchBluetoothLeDevice(5000, 1).build(), searchResponse);
    }

    private void setupCallbacks() {
        searchResponse = new SearchResponse() {
            @Override
            public void onSearchStarted() {
                if (scanCallback != null) {
                    scanCallback.onScanStart();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                // Needs an exact match with targetName; the first match stops the search.
                if (searchResult.getName().equals(targetName)) {
                    if (scanCallback != null) {
                        scanCallback.onDeviceFound(searchResult.getName(), searchResult.getAddress());
                    }
                    // This runs before connectStatusListener is handed to the client, so the device is
                    // already in the map under its MAC when status events look it up.
                    connectDevice(targetAddress, searchResult.getAddress());
                    bluetoothClient.stopSearch();
                    bluetoothClient.registerConnectStatusListener(searchResult.getAddress(), connectStatusListener);
                    Logger.instance.logError(logTag + "连接中");
                }
            }

            @Override
            public void onSearchStopped() {
                if (scanCallback != null) {
                    scanCallback.onScanStop();
                }
                Logger.instance.logError(logTag + "停止扫描蓝牙");
            }

            @Override
            public void onSearchCanceled() {
                if (scanCallback != null) {
                    scanCallback.onScanCancel();
                }
                Logger.instance.logError(logTag + "取消蓝牙扫描");
            }
        };

        connectStatusListener = new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {

                // Looks the device up by MAC, the key connectDevice stored it under; events for
                // unknown MACs are ignored.
                BleDevice device = devices.get(mac);
                if (device == null) {
                    return;
                }

                // 16: connected, 32: disconnected
                if (status == 16) {
                    device.state = BleDevice.State.CONNECTED;
                    // connectionListener is called without a null check, so it must be set before
                    // any connection status change arrives.
                    connectionListener.onConnected();
                    Logger.instance.logError(logTag + "蓝牙连接成功");

                } else if (status == 32) {
                    // Marking the device DISCONNECTED makes BleDevice.write drop data, and it lets
                    // a later connectDevice reconnect the same entry.
                    device.state = BleDevice.State.DISCONNECTED;
                    connectionListener.onDisconnected();
                    Logger.instance.logError(logTag + "蓝牙已断开");
                }
            }
        };
    }

    public boolean isBluetoothEnabled() {
        // Returns false before init instead of touching a null client.
        return isInitialized() && bluetoothClient.isBluetoothOpened();
    }

    public boolean isAdapterReady() {
        return isInitialized() && bluetoothClient.isBleSupported();
    }

    /**
     * The type must be the same string that was passed to connect, because it is the device's map
     * key; unknown types are ignored. The delay applies only to the first packet of a split
     * message.
     */
    public void writeDelayed(String type, String data, long delayMillis) {
        if (!isInitialized()) {
            return;
        }
        BleDevice device = devices.get(type);
        if (device != null) {
            device.write(type, data, delayMillis);
            Logger.instance.logError(logTag + "写入蓝牙---" + data);
        }
    }

    public void writeData(String type, String data) {
        if (!isInitialized()) {
            return;
        }
        BleDevice device = devices.get(type);
        if (device != null) {
            device.write(type, data, 0);
        }
    }

    /**
     * CLOSED makes connectDevice skip this device on later connects, while BleDevice.write still
     * queues data for it.
     */
    public void markClosed(String type) {
        BleDevice device = devices.get(type);
        if (device != null) {
            device.state = BleDevice.State.CLOSED;
        }
    }

    public boolean isClosed(String type) {
        BleDevice device = devices.get(type);
        return isInitialized() && device != null && device.state == BleDevice.State.CLOSED;
    }

    /**
     * Asks the client for its current link status instead of reading device.state.
     */
    public boolean isConnected(String type) {
        BleDevice device = devices.get(type);
        // 2: device connected
        return isInitialized() && device != null && bluetoothClient.getConnectStatus(device.address) == 2;
    }

    /**
     * Each device is in the map under two keys, so the disconnect call runs twice per device.
     * Entries stay in the map afterwards. Before init the map is empty and nothing is disconnected.
     */
    public void disconnectAll() {
        if (devices.values().size() > 0) {
            Iterator<BleDevice> it = devices.values().iterator();
            while (it.hasNext()) {
                bluetoothClient.disconnect(it.next().address);
            }
        }
    }


    private boolean isInitialized() {
        return bluetoothClient != null;
    }

    private void initOptions() {
        // A 10-second LE search run once, used by connect.
        searchRequest = new SearchRequest.Builder()
                .searchBluetoothLeDevice(10000, 1)
                .build();

        // Connection and service discovery each time out after 10 seconds and are retried once.
        connectOptions = new BleConnectOptions.Builder()
                .setConnectTimeout(10000)
                .setConnectRetry(1)
                .setServiceDiscoverTimeout(10000)
                .setServiceDiscoverRetry(1)
                .build();
    }

    /**
     * type is the string given to connect and mac is the address seen in the scan; both must be
     * non-null.
     */
    private void connectDevice(String type, final String mac) {
        if (type == null || mac == null) {
            return;
        }
        if (!isInitialized()) {
            return;
        }

        final BleDevice device = devices.get(type);
        if (device != null) {
            // An existing entry is reconnected unless it is CONNECTED or CLOSED, and it keeps its
            // queue and receive buffer.
            if (device.state == BleDevice.State.CONNECTED || device.state == BleDevice.State.CLOSED) {
                return;
            } else {
                // On success (code 0) the MTU request and the notification setup are issued one
                // after the other, without waiting for the MTU result.
                bluetoothClient.connect(mac, connectOptions, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile profile) {
                        if (code == 0) {
                            requestMtu(mac);
                            enableNotification(device);
                        }
                    }
                });
            }
        } else {

            final BleDevice newDevice = new BleDevice(type, mac);
            // Each queued packet is written through sendBytes, whose acknowledgement dispatches
            // the next packet; if the client is gone, the queue is cleared instead.
            newDevice.setWriteQueue(new PacketQueue<byte[]>(handler) {
                @Override
                public void onSend(byte[] item) {
                    if (isInitialized()) {
                        sendBytes(newDevice, item);
                    } else {
                        reset();
                    }
                }
            });
            // Both keys are stored before connecting, so status events looked up by MAC and writes
            // looked up by type find the same object.
            devices.put(type, newDevice);
            devices.put(mac, newDevice);
            bluetoothClient.connect(mac, connectOptions, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile profile) {
                    if (code == 0) {
                        requestMtu(mac);
                        enableNotification(newDevice);
                    }
                }
            });
        }
    }

    /**
     * Subscribes on the service pair chosen by the type's first character and reports onReady once
     * the subscription succeeds; for type 2 it also waits for a follow-up write. Types starting
     * with any other character get no subscription, so onReady never fires for them.
     */
    private void enableNotification(final BleDevice device) {
        if (!isInitialized()) {
            return;
        }
        if (device == null) {
            return;
        }

        if (device.name.startsWith("1")) {
            bluetoothClient.notify(device.address, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, byte[] value) {
                            // Chunks are decoded with the platform charset and passed through
                            // readLine, and the loop drains every complete line, because one
                            // notification can finish more than one.
                            String tmp = new String(value);

                            Logger.instance.logError(logTag + "蓝牙通知---" + tmp);

                            String line = device.readLine(tmp);
                            while (line != null) {
                                if (dataListener != null) {
                                    dataListener.onDataReceived(device.name, line);
                                }
                                line = device.readLine(null);
                            }
                        }

                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                if (dataListener != null) {
                                    dataListener.onReady(device.name);
                                }
                            }
                        }
                    });
        } else if (device.name.startsWith("2")) {
            bluetoothClient.notify(device.address, UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131"),
                    UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0131"), new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, byte[] value) {
                            String tmp = new String(value);
                            Logger.instance.logError(logTag + "蓝牙通知---" + tmp);
                            String line = device.readLine(tmp);
                            while (line != null) {
                                // A bare "*U" line is answered through the device's own write
                                // queue and is not passed to the listener.
                                if (line.equals("*U")) {
                                    writeData(device.name, "*U " + 85 + "\r\n");
                                } else {
                                    if (dataListener != null) {
                                        dataListener.onDataReceived(device.name, line);
                                    }
                                }
                                line = device.readLine(null);
                            }
                        }

                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {

                                // The last six characters of the type string are written to the
                                // device before onReady is reported, so the type needs at least
                                // six characters for substring to work.
                                String devicePassword = device.name.substring(device.name.length() - 6);
                                bluetoothClient.write(device.address, UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131"),
                                        UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131"), devicePassword.getBytes(), new BleWriteResponse() {
                                            @Override
                                            public void onResponse(int code) {
                                                if (code == 0) {
                                                    if (dataListener != null) {
                                                        dataListener.onReady(device.name);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else if (device.name.startsWith("8")) {
            bluetoothClient.notify(device.address, UUID.fromString("0783B03E-8535-B5A0-7140-A304D2495CB7"),
                    UUID.fromString("0783B03E-8535-B5A0-7140-A304D2495CB8"), new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, byte[] value) {
                            // Type 8 data is binary, so each non-empty notification is passed on
                            // whole as Base64 text, without line buffering; with DEFAULT flags the
                            // encoded text can contain line terminators.
                            if (value != null && value.length > 0) {
                                String tmp = new String(Base64.encode(value, Base64.DEFAULT));
                                Logger.instance.logError(logTag + "蓝牙通知---" + tmp);
                                if (dataListener != null) {
                                    dataListener.onDataReceived(device.name, tmp);
                                }
                            }
                        }

                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                Logger.instance.logError("蓝牙---可以收取小安蓝牙通知");
                                if (dataListener != null) {
                                    dataListener.onReady(device.name);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Writes one packet to the characteristic that matches the type prefix. The acknowledgement
     * advances the queue: dispatch(true) on success, dispatch(false) on failure, and PacketQueue
     * stops sending on a failure.
     */
    private void sendBytes(final BleDevice device, byte[] data) {
        if (!isInitialized()) {
            return;
        }


        if (device.name.startsWith("1")) {
            bluetoothClient.write(device.address, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), data, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(true);
                                }
                            } else {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(false);
                                }
                            }
                        }
                    });
        } else if (device.name.startsWith("2")) {
            bluetoothClient.write(device.address, UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131"),
                    UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131"), data, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(true);
                                }
                            } else {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(false);
                                }
                            }
                        }
                    });
        } else if (device.name.startsWith("8")) {
            bluetoothClient.write(device.address, UUID.fromString("0783B03E-8535-B5A0-7140-A304D2495CB7"),
                    UUID.fromString("0783B03E-8535-B5A0-7140-A304D2495CBA"), data, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(true);
                                }
                            } else {
                                if (device.writeQueue != null) {
                                    device.writeQueue.dispatch(false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Runs only on Android 5.0 and later, where the platform MTU request exists. The granted size
     * is only logged, and BleDevice.write still splits text into 20-byte packets whatever size is
     * granted.
     */
    private void requestMtu(String mac) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bluetoothClient.requestMtu(mac, 200, new BleMtuResponse() {
                @Override
                public void onResponse(int code, Integer data) {
                    Logger.instance.logError(logTag + "MTU_SUCCESS" + "," + "size:" + data);
                }
            });
        }
    }


    /**
     * Listeners are plain fields that can be set before or after init; each call replaces the
     * earlier listener.
     */
    public void setDataListener(BleListener.DataListener listener) {
        this.dataListener = listener;
    }

    public void setScanListener(BleListener.ScanCallback listener) {
        this.scanCallback = listener;
    }

    public void setDeviceListListener(BleListener.DeviceListCallback listener) {
        this.deviceListCallback = listener;
    }

    public void setConnectionListener(BleListener.ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so 0x05 becomes "05" rather than "5".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex; // 补零
            }
            hexStringBuilder.append(hex);
        }
        return hexStringBuilder.toString().trim();
    }
}
