/*
 * Keeps named boolean flags in one static map shared across the process, in memory only.
 */
package com.dalvotix;

import java.util.HashMap;
import java.util.Map;

/**
 * APP运行时内存缓存
 */

public class FlagCache {
    public static Map<String, Boolean> flags = new HashMap<>();
}
