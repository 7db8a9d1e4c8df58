/*
 * Collects arbitrary byte writes into fixed-size heap buffers and hands each full buffer back as a
 * pooled ByteFrame. write fills the current buffer, queues it when it overflows and continues in a
 * fresh one. takeFrame copies out the oldest filled buffer and returns that buffer to the free
 * list. Callers check hasFilledBuffers first, because takeFrame assumes one is queued.
 */
package com.midenix.songengine.factory;

import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.ValidationUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class ByteBufferQueue {
    private Queue<ByteBuffer> freeBuffers;
    private Queue<ByteBuffer> filledBuffers;
    private ByteBuffer current;
    private int bufferSize;

    public ByteBufferQueue(int size) {
        freeBuffers = new LinkedList<ByteBuffer>();
        filledBuffers = new LinkedList<ByteBuffer>();
        bufferSize = size;
    }

    /**
     * Splits by recursion. With bufferSize 4096 and an empty current buffer, writing 5000 bytes
     * puts 4096, queues that buffer and writes the remaining 904 into a new one. A buffer filled
     * exactly stays current until the next non-empty write.
     */
    public void write(byte[] data, int offset, int size) {
        ByteBuffer byteBuffer = acquireBuffer();
        if (byteBuffer.remaining() < size) {
            int sub = byteBuffer.remaining();
            byteBuffer.put(data, offset, sub);
            filledBuffers.offer(byteBuffer);
            current = null;
            write(data, offset + sub, size - sub);
        } else {
            byteBuffer.put(data, offset, size);
        }
    }

    public ByteBuffer acquireBuffer() {
        if (current == null) {
            current = freeBuffers.poll();
            if (current == null) {
                current = ByteBuffer.allocate(bufferSize);
            }
        }

        return current;
    }

    public boolean hasFilledBuffers() {
        return ValidationUtils.isNonEmptyCollection(filledBuffers);
    }

    public ByteFrame takeFrame() {
        ByteBuffer filledBuffer = filledBuffers.poll();
        ByteFrame audioData = (ByteFrame) AudioFramePool.getInstance().obtain(filledBuffer.position(),
                FrameFactoryMemoryDebugger.USER.DoubleByteBufferHandler.ordinal());
        // The frame length is the buffer's position, which is the number of bytes written into it.
        System.arraycopy(filledBuffer.array(), 0, audioData.pcmData, 0, audioData.index);
        ((Buffer) filledBuffer).clear();
        freeBuffers.offer(filledBuffer);

        return audioData;
    }

    public void reset() {
        freeBuffers.clear();
        filledBuffers.clear();
        current = null;
    }
}
