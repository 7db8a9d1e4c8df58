/*
 * Wraps a bounded blocking queue and adds up the milliseconds that producers and consumers spend
 * blocked in put and take. shutdown logs and resets those totals, empties the queue and disables
 * it. After that, put discards items and take returns null without blocking.
 */
package com.midenix.songengine.factory;

import com.midenix.songengine.utils.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;

public class InstrumentedQueue<T> {
    private ArrayBlockingQueue<T> queue;
    private long enqueueWaitMs = 0;
    private long dequeueWaitMs = 0;
    private boolean enabled = true;
    private String tag = InstrumentedQueue.class.getSimpleName();

    public InstrumentedQueue(int size, String tag) {
        this.queue = new ArrayBlockingQueue<T>(size);
        this.tag = tag;
    }

    public void put(T frame) {
        if (!enabled) return;
        try {
            long start = System.currentTimeMillis();
            queue.put(frame);
            enqueueWaitMs += System.currentTimeMillis() - start;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the calling thread can still see it; the item is not
            // queued.
            Thread.currentThread().interrupt();
        }
    }

    public T take() {
        if (!enabled) return null;
        try {
            long start = System.currentTimeMillis();
            T frame = queue.take();
            dequeueWaitMs += System.currentTimeMillis() - start;
            return frame;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Returns null on interruption, the same value take gives once the queue is disabled.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void shutdown() {
        LogUtils.info(tag, "queueWaitTimeInMs: " + enqueueWaitMs + ",dequeueWaitTimeInMs:" + dequeueWaitMs);
        enqueueWaitMs = 0;
        dequeueWaitMs = 0;
        queue.clear();
        enabled = false;
    }

    public void clear() {
        queue.clear();
    }
}
