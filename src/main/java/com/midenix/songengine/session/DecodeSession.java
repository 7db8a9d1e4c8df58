/*
 * Groups what a decoding run shares: the listener for its events, a position, a bounded frame
 * queue named "playQueue", and a status that other threads can read.
 */
package com.midenix.songengine.session;

import com.midenix.songengine.factory.InstrumentedQueue;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.listener.SessionCallback;

public class DecodeSession<T extends SessionCallback> {

    public T callback;
    public long position;
    public InstrumentedQueue<ByteFrame> frameQueue;

    public enum Status {
        idle, play, pause, toSeek, stop
    }

    /**
     * Volatile so a status change made on one thread, such as a switch to pause or stop, is seen
     * by a thread that is polling it.
     */
    public volatile Status status = Status.idle;

    public DecodeSession(T callback, int queueSize) {
        this.callback = callback;
        frameQueue = new InstrumentedQueue<>(queueSize, "playQueue");
    }

    public void clearQueue() {
        if (null != frameQueue) {
            frameQueue.shutdown();
        }
    }
}
