package com.dalvotix.utils;

import android.util.LruCache;

public enum ClickUtils {

    INS;

    private LruCache<String, Long> tsMap;

    private long defaultDs = 300L;
    private String defaultName = "default";


    public LruCache<String, Long> getTsMap() {
        if (tsMap == null) {
            tsMap = new LruCache<String, Long>(1024);
        }
        return tsMap;
    }

    public boolean isDefaultClickAllowed(){
        return  isClickAllowedAfter(defaultName,defaultDs);
    }

    public boolean isClickAllowed(String name){
        return isClickAllowedAfter(name,defaultDs);
    }
    public boolean isClickAllowedAfter(String name, long allowVal) {
        Long v = getTsMap().get(name);
        if (v == null) {
            tsMap.put(name, System.currentTimeMillis());
            return true;
        }
        if (System.currentTimeMillis() - v > allowVal) {
            tsMap.put(name, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
