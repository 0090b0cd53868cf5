// Stand-in for BluetoothKit's Beacon (com.inuker.bluetooth.library.beacon): splits a scan record into its AD structures.
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Beacon {
    public List<BeaconItem> mItems = new ArrayList<>();

    /** Each structure is [len][type][len - 1 data bytes]; a zero length ends the record. */
    public Beacon(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) break;
            BeaconItem item = new BeaconItem();
            item.type = scanRecord[i + 1] & 0xFF;
            item.bytes = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len);
            mItems.add(item);
            i += len + 1;
        }
    }
}
