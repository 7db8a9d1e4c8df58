package com.telnovel.tudcsdk.utils;

public class SystemProps {

    /**
     * Reads an Android system property, such as "ro.product.name"; def when it is not set or
     * cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (String) props.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
