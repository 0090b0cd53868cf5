// Stand-in for BluetoothKit's SearchRequest (com.inuker.bluetooth.library.search): a BLE search of a given length.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    final int duration;
    final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /** Total search time in ms. */
    public int getDuration() {
        return duration * Math.max(times, 1);
    }

    public static class Builder {
        private int duration;
        private int times;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
