/*
 * Holds per-connection state for one BLE peripheral: a state flag that BleManager updates, a
 * byte-packet write queue, and a text buffer that joins notification chunks into CRLF-terminated
 * lines. BleManager creates it after a scan match and attaches the queue, then calls write to send
 * and readLine from its notification callbacks.
 */
package com.fentera.baselibrary.ble;

import android.util.Base64;

import com.fentera.baselibrary.bus.ObjectUtils;

class BleDevice {

    /**
     * Distinct codes for the state field; in the shown code CLOSED is only assigned by
     * BleManager.markClosed, and BleManager.connectDevice then skips reconnecting the device.
     */
    public static class State {
        static final int CONNECTED = 7;
        static final int DISCONNECTED = 6;
        static final int CLOSED = 8;
    }

    /**
     * Holds the type string passed to BleManager.connect, not the advertised name; its first
     * character selects the characteristics used.
     */
    String name;
    String address;
    PacketQueue<byte[]> writeQueue;
    StringBuilder receiveBuffer;

    /**
     * Starts as DISCONNECTED, so write drops data until a connected status event arrives.
     */
    int state = State.DISCONNECTED;

    BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
        this.receiveBuffer = new StringBuilder();
    }

    void setWriteQueue(PacketQueue<byte[]> writeQueue) {
        this.writeQueue = writeQueue;
    }


    /**
     * Appends the chunk, then returns the first complete line without its CRLF and removes that
     * line from the buffer: for "ab\r\ncd" it returns "ab" and keeps "cd". Passing null only
     * checks for further lines already buffered; null is returned while no line is complete.
     */
    String readLine(String line) {
        if (line != null) {
            receiveBuffer.append(line);
        }

        int pos = receiveBuffer.indexOf("\r\n");
        if (pos != -1) {
            String ret = receiveBuffer.substring(0, pos);
            receiveBuffer.delete(0, pos + 2);
            return ret;
        }

        return null;
    }

    void write(String type, String data, long delayMillis) {
        if (ObjectUtils.instance.isEmpty(data)) {
            return;
        }

        if (writeQueue != null && state != State.DISCONNECTED) {
            // Types starting with 8 carry Base64 text, which is decoded and queued as one packet
            // with no 20-byte split.
            if (type.startsWith("8")) {
                byte[] bytesW = Base64.decode(data, Base64.DEFAULT);
                writeQueue.enqueueDelayed(bytesW, delayMillis);
            } else {
                // Split into packets of at most 20 bytes; only the first one is delayed
                byte[] bytes = data.getBytes();
                // This is ceiling division: 45 bytes gives 44/20+1 = 3 packets of 20, 20 and 5
                // bytes.
                int num = (bytes.length - 1) / 20 + 1;
                boolean isFirst = true;
                for (int i = 0; i < num; i++) {
                    byte[] temp = new byte[Math.min(bytes.length - i * 20, 20)];
                    System.arraycopy(bytes, i * 20, temp, 0, temp.length);
                    if (isFirst) {
                        writeQueue.enqueueDelayed(temp, delayMillis);
                    } else {
                        writeQueue.enqueue(temp);
                    }
                    isFirst = false;
                }
            }
            // Starts sending only when the queue is idle; otherwise the running chain of write
            // acknowledgements picks up the new packets.
            writeQueue.sendNext();
        }
    }
}
