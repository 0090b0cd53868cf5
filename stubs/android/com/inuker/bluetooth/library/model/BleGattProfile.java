// Stand-in for BluetoothKit's BleGattProfile (com.inuker.bluetooth.library.model): the services of a connected device.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
