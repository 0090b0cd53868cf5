// Stand-in for BluetoothKit's BleMtuResponse (com.inuker.bluetooth.library.connect.response); code 0 is success.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer data);
}
