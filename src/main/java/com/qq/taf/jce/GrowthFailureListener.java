/*
 * Callback that JceOutputStream.reserve calls when allocating a larger buffer fails.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface GrowthFailureListener {

    void onGrowthFailure(IllegalArgumentException e, ByteBuffer buffer, int remainingNeed, int newCapacity);

}
