/*
 * Accumulates, for one user index, summed sizes and capacities split into old and new requests
 * plus a combined total. It also counts how often each distinct size and each distinct capacity
 * was requested. dumpAndClear logs all of this under the name of the USER constant for the index,
 * then empties the histograms.
 */
package com.midenix.songengine.factory.debugger;

import android.util.SparseIntArray;

import com.midenix.songengine.utils.LogUtils;

public class RequestStats {
    private final static String TAG = RequestStats.class.getSimpleName();

    private int user;
    private long totalSize = 0,
            totalCapacity = 0,
            oldSize = 0,
            oldCapacity = 0,
            newSize = 0,
            newCapacity = 0;
    private SparseIntArray sizeCounts = new SparseIntArray(1),
            capacityCounts = new SparseIntArray(1);

    public RequestStats(int user) {
        this.user = user;
    }

    public void recordOld(int size, int capacity) {
        oldSize += size;
        oldCapacity += capacity;
        recordTotal(size, capacity);
    }

    public void recordNew(int size, int capacity) {
        newSize += size;
        newCapacity += capacity;
        recordTotal(size, capacity);
    }

    private void recordTotal(int size, int capacity) {
        totalSize += size;
        totalCapacity += capacity;
        // SparseIntArray.get returns 0 for an absent key, so the first request of size 4096 stores
        // 1 and the second stores 2.
        sizeCounts.put(size, sizeCounts.get(size) + 1);
        capacityCounts.put(capacity, capacityCounts.get(capacity) + 1);
    }

    public void dumpAndClear() {
        // user must be a valid USER ordinal, or values()[user] throws.
        FrameFactoryMemoryDebugger.USER u = FrameFactoryMemoryDebugger.USER.values()[user];
        LogUtils.debug(TAG, u.name() + ", total:" + totalSize + "/" + totalCapacity
                + ", old:" + oldSize + "/" + oldCapacity
                + ", new:" + newSize + "/" + newCapacity);
        // SparseIntArray keeps its keys sorted, so sizes are logged in ascending order.
        for (int i = 0; i < sizeCounts.size(); i++) {
            LogUtils.debug(TAG, "request size " + sizeCounts.keyAt(i) + " count: " + sizeCounts.valueAt(i));
        }
        // The summed totals are not reset here; only the two histograms are cleared.
        sizeCounts.clear();
        for (int i = 0; i < capacityCounts.size(); i++) {
            LogUtils.debug(TAG, "request capacity " + capacityCounts.keyAt(i) + " count: " + capacityCounts.valueAt(i));
        }
        capacityCounts.clear();
    }
}
