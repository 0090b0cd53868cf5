/*
 * FIFO send queue that keeps at most one item in flight. sendNext starts dispatching when the
 * queue is idle and onSend hands each item to the subclass. The subclass must call dispatch once
 * that send completes, which releases the next item. An item can carry a delay that postpones its
 * own send on the supplied Handler.
 */
package com.fentera.baselibrary.ble;

import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;

public abstract class PacketQueue<T> {
    private Queue<DelayedItem<T>> queue;
    /**
     * True from the moment an item is handed out until dispatch finds the queue empty or is told
     * that a send failed.
     */
    private boolean busy = false;
    private Handler handler;
    /**
     * Holds only the most recently scheduled delayed send, so that reset can cancel it.
     */
    private Runnable delayedSend;

    public PacketQueue(Handler handler) {
        this.handler = handler;
        queue = new LinkedList<>();
    }

    public void enqueue(T item) {
        enqueueDelayed(item, 0);
    }

    public void enqueueDelayed(T item, long delayMillis) {
        queue.offer(new DelayedItem<>(item, delayMillis));
    }

    public void sendNext() {
        if (!busy) {
            dispatch(true);
        }
    }

    /**
     * Drops everything unsent, including an item still waiting out its delay, and reports
     * onQueueEmpty(false).
     */
    public void reset() {
        busy = false;
        queue.clear();
        if (delayedSend != null) {
            handler.removeCallbacks(delayedSend);
        }
        onQueueEmpty(false);
    }

    /**
     * With hasSend true, the head item is sent, after its delay if that delay is nonzero. With
     * false, the head is removed unsent and busy is cleared, so nothing more goes out until
     * sendNext is called again. An empty queue clears busy and reports onQueueEmpty(true).
     */
    public void dispatch(boolean hasSend) {
        DelayedItem next = queue.poll();
        if (next != null) {
            if (hasSend) {
                busy = true;
                if (next.delayMillis != 0) {
                    handler.postDelayed(delayedSend = new Runnable() {
                        @Override
                        public void run() {
                            onSend((T) next.value);
                        }
                    }, next.delayMillis);
                } else {
                    onSend((T) next.value);
                }
            } else {
                busy = false;
            }
        } else {
            busy = false;
            onQueueEmpty(true);
        }
    }

    protected void onQueueEmpty(boolean sending) {
    }

    public abstract void onSend(T item);

    private class DelayedItem<U> {
        U value;
        long delayMillis;

        DelayedItem(U value, long delayMillis) {
            this.value = value;
            this.delayMillis = delayMillis;
        }
    }
}
