// Stand-in for BluetoothKit's SearchResult (com.inuker.bluetooth.library.search): one advertising device found by a search.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;
    public byte[] scanRecord;

    public SearchResult(String name, String address, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.scanRecord = scanRecord;
    }

    /** The advertised name, or "NULL" for a device that advertises none. */
    public String getName() {
        return name == null ? "NULL" : name;
    }

    public String getAddress() {
        return address;
    }
}
