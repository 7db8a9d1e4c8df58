/*
 * Holds per-session recording state on top of a decode session: byte counters, a status flag read
 * across threads, and a record frame queue sized ten times the decode capacity, which
 * clearRecordQueue shuts down.
 */
package com.midenix.songengine.presenter.record.session;

import com.midenix.songengine.factory.InstrumentedQueue;
import com.midenix.songengine.presenter.record.session.callback.SongSingListener;
import com.midenix.songengine.session.DecodeSession;
import com.midenix.songengine.session.bean.ByteFrame;

public class SongSingSession extends DecodeSession<SongSingListener> {

    public int startOffsetMs;

    public long writtenBytes;
    public long seekByteOffset;

    public int skipBytes;

    /**
     * Volatile so a status change made on one thread is seen by the others without locking; starts
     * as idle.
     */
    public volatile RecordStatus recordStatus = RecordStatus.idle;

    public void clearRecordQueue() {
        if(recordQueue != null){
            recordQueue.shutdown();
        }
    }

    public InstrumentedQueue<ByteFrame> recordQueue;

    public enum RecordStatus {
        idle,
        play,
        toPause,
        pause,
        pauseBack,
        toSeek,
        stop,
    }

    public SongSingSession(SongSingListener callback, int capacity){
        super(callback, capacity);
        recordQueue = new InstrumentedQueue<>(capacity * 10, "recordQueue");
    }
}
