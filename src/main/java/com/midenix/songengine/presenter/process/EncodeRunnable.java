/*
 * Encodes the mixed PCM frames from the frame queue into AAC with MediaCodec and writes them to
 * the session's work file as raw ADTS. Each data frame is copied into a codec input buffer, then
 * all ready output is drained; every packet is written behind a 7-byte header. A complete marker
 * sends end-of-stream, drains the rest, flushes and reports onFinished(true), while a stop marker
 * reports onFinished(false). A failed codec setup only sets status to stop. Once the encode loop
 * has run, the finally block empties the queues and frame pools, closes the file, releases the
 * codec and sets status to idle.
 */
package com.midenix.songengine.presenter.process;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger.USER;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession.Status;
import com.midenix.songengine.session.bean.AbstractFrame.Type;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EncodeRunnable implements Runnable {
    private final String tag = EncodeRunnable.class.getSimpleName();
    private AudioSession session;
    private MixQueues state;

    private MediaCodec codec;
    /**
     * ADTS header length when no CRC is present, which is what writeAdtsHeader encodes.
     */
    private final int headerSize = 7;

    public EncodeRunnable(AudioSession session, MixQueues state) {
        this.session = session;
        this.state = state;
    }

    @Override
    public void run() {
        runEncode(session, state);
    }

    /**
     * Both API-level branches run the same encode loop.
     */
    private void runEncode(AudioSession session, MixQueues state) {
        if (!configureCodec(session, state)) {
            state.status = Status.stop;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            encodeAndWrite(session, state);
        } else {
            encodeAndWrite(session, state);
        }
    }

    private void encodeAndWrite(AudioSession session, MixQueues state) {
        FileOutputStream outputStream = null;
        // Fetched up front, the output array again when the codec reports it changed; the indices
        // returned by the dequeue calls index into these arrays.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            // The work file is opened for overwrite, so an earlier encode result at that path is
            // replaced.
            outputStream = new FileOutputStream(session.getWorkFilePath());
            long encodeStart = System.currentTimeMillis();
            long encodeCost = 0;
            long length = 0;
            long now = 0;
            // isNextFrame marks a frame held back because no input buffer was free; waitExceed
            // counts consecutive misses for that frame.
            boolean isNextFrame = false;
            int waitExceed = 0;
            ByteFrame frame = null;
            while (true) {
                // retry the pending frame while the encoder has no free input buffer, give up after 100 attempts
                if (isNextFrame) {
                    if (waitExceed > 100) {
                        LogUtils.debug(tag, "no input buffer available, quit");
                        throw new IOException("no input buffer available, quit");
                    }
                    isNextFrame = false;
                } else {
                    // Blocks until the mix thread supplies a frame or marker; the miss counter
                    // resets only when a new frame is taken.
                    frame = state.frameQueue.take();
                    waitExceed = 0;
                }

                if (frame == null) {
                    throw new IOException("audio frame is null, quit");
                }
                if (frame.type == Type.frame) {
                    if (state.callback != null) {
                        state.callback.onProgress(frame.timestamp);
                    }
                    now = System.currentTimeMillis();
                    int timeOut = 10000;
                    // MediaCodec timeouts are in microseconds, so each dequeue waits up to 10 ms.
                    int inputIndex = codec.dequeueInputBuffer(timeOut);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputIndex];
                        inputBuffer.clear();
                        // frame.index is the count of valid PCM bytes in pcmData. Presentation
                        // time is always 0, and the frame returns to the pool only after its bytes
                        // are copied.
                        inputBuffer.limit(frame.index);
                        inputBuffer.put(frame.pcmData, 0, frame.index);
                        codec.queueInputBuffer(inputIndex, 0, frame.index, 0, 0);
                        AudioFramePool.getInstance().recycle(frame);
                    } else {
                        waitExceed++;
                        LogUtils.debug(tag, "no input buffer available: " + waitExceed);
                        isNextFrame = true;
                    }
                    // Output is drained until the codec has nothing ready; a buffers-changed
                    // signal refreshes the array and keeps draining.
                    int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                            continue;
                        }
                        // Codec config output carries codec setup data, not audio, so it is
                        // released without being written.
                        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            codec.releaseOutputBuffer(outputIndex, false);
                            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                            continue;
                        }
                        length += writePacket(outputBuffers[outputIndex], bufferInfo, outputStream);
                        codec.releaseOutputBuffer(outputIndex, false);
                        outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    }
                    encodeCost += System.currentTimeMillis() - now;
                } else if (frame.type == Type.stop) {
                    state.status = Status.stop;
                    if (state.callback != null) {
                        state.callback.onFinished(false);
                    }
                    break;
                } else if (frame.type == Type.complete) {
                    // Signal end of stream and write out what the encoder still holds.
                    boolean eosQueued = false;
                    int drainTries = 0;
                    // drainTries counts only empty or other status results, not written buffers,
                    // so draining stops after 101 such results even if end-of-stream never
                    // appears.
                    while (drainTries <= 100) {
                        if (!eosQueued) {
                            int eosIndex = codec.dequeueInputBuffer(10000);
                            if (eosIndex >= 0) {
                                codec.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                eosQueued = true;
                            }
                        }
                        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                        if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                        } else if (outIndex >= 0) {
                            // Here flags are tested as bit masks, and empty buffers are skipped as
                            // well as config ones.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                                length += writePacket(outputBuffers[outIndex], bufferInfo, outputStream);
                            }
                            codec.releaseOutputBuffer(outIndex, false);
                            // The end-of-stream flag marks the encoder's last output buffer.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                break;
                            }
                        } else {
                            drainTries++;
                        }
                    }
                    try {
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stop is only interim; the finally block sets idle once the codec is
                    // released.
                    state.status = Status.stop;
                    now = System.currentTimeMillis();
                    LogUtils.info(tag, "encode complete, cost: " + encodeCost + ", ads: " + (now - encodeStart) + ", fileLength: " + length);
                    AudioFramePool.getInstance().clear();
                    FloatFramePool.getInstance().clear();
                    System.gc();
                    if (state.callback != null) {
                        state.callback.onFinished(true);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (state.callback != null) {
                state.callback.onError();
            }
        } finally {
            // Runs after success, a stop marker or an error alike, so the queues and pools are
            // emptied even when a run ends early.
            state.clearQueue();
            AudioFramePool.getInstance().clear();
            FloatFramePool.getInstance().clear();
            System.gc();
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            IoUtils.closeQuietly(outputStream);
            try {
                // stop() is guarded because it can throw an IllegalStateException when the codec
                // is not in a running state.
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
            // Set last, so waitIdle returns only after the file is closed and the codec released.
            state.status = Status.idle;
        }
    }

    // writes one encoded packet behind its ADTS header and returns the bytes written
    private int writePacket(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, FileOutputStream outputStream) throws IOException {
        // For a 371-byte AAC payload, packetLength is 378 and the packet body starts at offset 7.
        int packetLength = bufferInfo.size + headerSize;
        ByteFrame outFrame = (ByteFrame) AudioFramePool.getInstance()
                .obtain(packetLength, USER.EncodeRunnable.ordinal());
        // Limits the read to the valid region that the codec reported for this buffer.
        outputBuffer.position(bufferInfo.offset);
        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        writeAdtsHeader(outFrame.pcmData, packetLength);
        outputBuffer.get(outFrame.pcmData, headerSize, bufferInfo.size);
        outputStream.write(outFrame.pcmData, 0, outFrame.index);
        int written = outFrame.index;
        AudioFramePool.getInstance().recycle(outFrame);
        return written;
    }

    // writes the 7-byte ADTS header for an AAC frame of packetLen bytes
    private void writeAdtsHeader(byte[] header, int packetLen) {
        // AAC LC with frequency index 4 and channel configuration 2 are written no matter which
        // sample rate and channel count configureCodec used.
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int freqIdx = 4; // 44.1KHz
        int chanCfg = 2;
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF9;
        // The profile is stored as profile minus 1 in two bits: AACObjectLC is 2, so 1 is stored.
        header[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The 13-bit frame length is split as 2 high bits here, 8 bits in the next byte and 3 low
        // bits after that. For 378: 0 here, 47 next and (2 << 5) + 0x1F = 95.
        header[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        header[4] = (byte) ((packetLen & 0x7FF) >> 3);
        header[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }

    private boolean configureCodec(AudioSession session, MixQueues state) {
        try {
            final MediaFormat format = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    session.getSound().getSampleRate(),
                    session.getSound().getChannel()
            );
            // 64000 bit/s; profile AACObjectLC matches the profile written into the ADTS header.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Allows input buffers of up to 102400 bytes, above the largest 32768-byte music
            // reads.
            int maxInput = 100 * 1024;
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInput);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (codec == null) {
            LogUtils.error(tag, "create mediaEncode failed");
            return false;
        }

        // The codec must be started before encodeAndWrite fetches its buffers or dequeues from it.
        codec.start();
        return true;
    }
}
