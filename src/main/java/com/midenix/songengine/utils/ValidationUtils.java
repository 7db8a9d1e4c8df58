/*
 * Null-safe emptiness and validity checks for strings, collections, arrays and Double values.
 */
package com.midenix.songengine.utils;

import java.util.Collection;

public class ValidationUtils {
    public static boolean isNonEmptyString(String str) {
        if (null == str) {
            return false;
        }

        // Only the exact empty string counts as empty, so whitespace such as "  " returns true.
        return !str.equals("");
    }

    public static boolean isNonEmptyCollection(Collection lis) {
        if (null == lis) {
            return false;
        }

        return lis.size() > 0;
    }

    public static boolean isNonEmptyArray(Object[] objs) {
        if (null == objs) {
            return false;
        }

        return objs.length > 0;
    }

    public static boolean isValidNumber(Double number){
        if (null == number){
            return false;
        }

        // Rejects null and NaN only, so infinite values count as valid.
        return !number.isNaN();
    }
}
