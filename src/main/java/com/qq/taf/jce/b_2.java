package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface b_2 {

    /**
     * Called when buffer growth fails, with the old buffer, the bytes needed and the attempted
     * capacity; the exception is still rethrown.
     */
    void a(IllegalArgumentException e, ByteBuffer buffer, int remainingNeed, int newCapacity);

}
