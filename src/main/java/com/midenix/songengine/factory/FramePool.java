/*
 * Recycles audio frames by capacity so that each read does not allocate a new one. obtain takes a
 * frame from a pool whose size fits the request, or else falls back to the subclass's create.
 * recycle files a returned frame under its size. Both run under one lock and also drop pools
 * unused for more than ten seconds, and clear empties every pool at once.
 */
package com.midenix.songengine.factory;

import android.util.SparseArray;

import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * @brief Audio Frame Factory
 */
public abstract class FramePool<Frame extends AbstractFrame> {
    private static final String TAG = FramePool.class.getSimpleName();

    /**
     * Maps a frame capacity to its free frames; sizeKeys holds the same keys in ascending order
     * for the fit search.
     */
    private SparseArray<LinkedList<Frame>> pools = new SparseArray<>(4);

    private ArrayList<Integer> sizeKeys = new ArrayList<>();
    private SparseArray<Long> lastUsed = new SparseArray<>(4);

    private final Object lock = new Object();
    private long lastCheck = 0;

    /**
     * Returns the smallest pool capacity that is at least length but less than twice it, or -1.
     * With pools of 1024 and 4096, a request of 3000 gets 4096, while 1500 gets -1 because 4096 is
     * more than twice 1500.
     */
    private int findPoolSize(int length) {
        for (Integer i : sizeKeys) {
            if (length > i / 2 && length <= i) return i;
        }
        return -1;
    }

    public Frame obtain(int length, int userType) {
        synchronized (lock) {
            int poolSize = findPoolSize(length);
            lastUsed.put(poolSize, System.currentTimeMillis());
            releaseIdlePools();
            if (poolSize != -1) {
                LinkedList<Frame> frameList = pools.get(poolSize);
                if (frameList != null && frameList.size() > 0) {
                    Frame frame = frameList.poll();
                    // Only index changes to the request; size keeps the frame's capacity, which
                    // recycle uses as the pool key.
                    frame.index = length;
                    FrameFactoryMemoryDebugger.getInstance().recordOld(userType, length, frame.size);
                    return frame;
                }
            }
            lastUsed.put(length, System.currentTimeMillis());
        }
        FrameFactoryMemoryDebugger.getInstance().recordNew(userType, length, length);
        // Allocation happens outside the lock.
        return create(length);
    }

    /**
     * Runs at most once per ten seconds and removes each pool whose last obtain is more than ten
     * seconds old; pools with no recorded use are kept.
     */
    private void releaseIdlePools() {
        long now = System.currentTimeMillis();
        if (now - lastCheck > 10 * 1000) {
            lastCheck = System.currentTimeMillis();
            Set<Integer> toRemove = null;
            for (Integer key : sizeKeys) {
                Long value = lastUsed.get(key);
                if (value == null) continue;
                if (System.currentTimeMillis() - value > 10 * 1000) {
                    if (pools.get(key) != null) {
                        LogUtils.debug(TAG, "checkMemory release key: " + key);
                        pools.get(key).clear();
                        pools.remove(key);
                        lastUsed.remove(key);
                        if (toRemove == null) {
                            toRemove = new HashSet<>();
                        }
                        toRemove.add(key);
                    }
                }
            }
            if (toRemove != null) {
                sizeKeys.removeAll(toRemove);
            }
        }
    }

    public void recycle(Frame toPut) {
        synchronized (lock) {
            toPut.type = AbstractFrame.Type.frame;
            LinkedList<Frame> list = pools.get(toPut.size);
            if (list == null) {
                list = new LinkedList<>();
                list.add(toPut);
                pools.append(toPut.size, list);
                sizeKeys.add(toPut.size);
                Collections.sort(sizeKeys);
            } else if (list.size() < 100) {
                list.add(toPut);
            } else {
                //drop the frame
                LogUtils.debug(TAG, "putAvailableBuf, array size full");
            }

            releaseIdlePools();
        }
    }

    protected abstract Frame create(int length);

    public void clear() {
        synchronized (lock) {
            long total = 0;
            for (Integer key : sizeKeys) {
                LinkedList<Frame> list = pools.get(key);
                total += key * list.size();
                LogUtils.debug(TAG, "clear key: " + key + ", size: " + list.size());
                list.clear();
            }
            LogUtils.debug(TAG, "clear total: " + total);
            pools.clear();
            lastUsed.clear();
            sizeKeys.clear();
            FrameFactoryMemoryDebugger.getInstance().flush();
        }
    }
}
