// Stand-in for BluetoothKit's BeaconItem (com.inuker.bluetooth.library.beacon): one AD structure of a scan record.
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    public int type;
    public byte[] bytes;
}
