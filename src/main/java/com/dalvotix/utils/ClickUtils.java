/*
 * Throttles repeated clicks: one shared enum instance keeps, per name, the time of the last
 * allowed click in an LRU cache of 1024 entries, created on first use, and every check goes
 * through isClickAllowedAfter, by default with 300 ms and the name "default".
 */
package com.dalvotix.utils;

import android.util.LruCache;

public enum ClickUtils {

    INS;

    private LruCache<String, Long> lastClickTimes;

    private long defaultIntervalMs = 300L;
    private String defaultName = "default";


    public LruCache<String, Long> getLastClickTimes() {
        if (lastClickTimes == null) {
            lastClickTimes = new LruCache<String, Long>(1024);
        }
        return lastClickTimes;
    }

    public boolean isDefaultClickAllowed(){
        return  isClickAllowedAfter(defaultName,defaultIntervalMs);
    }

    public boolean isClickAllowed(String name){
        return isClickAllowedAfter(name,defaultIntervalMs);
    }
    public boolean isClickAllowedAfter(String name, long intervalMs) {
        Long lastClick = getLastClickTimes().get(name);
        if (lastClick == null) {
            lastClickTimes.put(name, System.currentTimeMillis());
            return true;
        }
        // The gap must be strictly greater than the interval, so a click exactly 300 ms later is
        // refused, and a refused click leaves the stored time unchanged.
        if (System.currentTimeMillis() - lastClick > intervalMs) {
            lastClickTimes.put(name, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
