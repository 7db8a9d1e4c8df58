/*
 * Null-safe check that is true only for a non-null, non-empty collection.
 */
package com.midenix.songengine.utils;

import java.util.Collection;

public class ListUtils {

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
