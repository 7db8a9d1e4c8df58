/*
 * Determines once, at class load, whether the device's native byte order is big-endian and exposes
 * the result as a static flag.
 */
package com.midenix.songengine.platform;

import java.nio.ByteOrder;

public class EndianHelper {
    /**
     * 当前环境是否大端字节序，true表示大端字节序，false表示小端字节序
     */
    public static boolean isBigEndian;

    static {
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            isBigEndian = true;
        } else {
            isBigEndian = false;
        }
    }
}
