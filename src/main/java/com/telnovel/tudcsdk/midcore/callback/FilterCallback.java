/*
 * Predicate that accepts or rejects a piece of data, given its type and length.
 */
package com.telnovel.tudcsdk.midcore.callback;

public interface FilterCallback {

    boolean accept(int type, Object data, int len);

}
