/*
 * Decodes the first track of a media resource into PCM byte frames with Android's MediaExtractor
 * and MediaCodec. open selects the track, copies its format into the Music object and starts the
 * decoder. nextFrame then feeds compressed samples in and pulls decoded data out, returning one
 * pooled ByteFrame per call. seek and seekTo move the extractor and flush the decoder, and close
 * releases both. nextFrame and seek read the Music object without a null check, so they need a
 * non-null music and a prior open.
 */
package com.midenix.songengine.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.Music;
import com.midenix.songengine.source.AudioSource;
import com.midenix.songengine.utils.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CodecAudioSource implements AudioSource {

    private final String TAG = CodecAudioSource.class.getSimpleName();

    private MediaExtractor extractor;
    private MediaCodec codec;

    private Music music;

    private int userType;
    /**
     * Set from seekMuteBytes by seekTo and consumed by the trimming step in nextFrame.
     */
    private int skipCount = 0;
    private int seekMuteBytes = 44100;

    /**
     * Cached arrays indexed by the values that dequeueInputBuffer and dequeueOutputBuffer return;
     * outputBuffers is replaced when the codec reports a buffer change.
     */
    private ByteBuffer[] inputBuffers, outputBuffers;
    /**
     * Counts input dequeues that fail in a row. It resets to 0 whenever an input buffer or an
     * output frame is obtained, and nextFrame gives up once it passes 100.
     */
    private int errorCount;
    /**
     * Reused for every output dequeue; it holds the offset, size and flags of the buffer just
     * returned.
     */
    private MediaCodec.BufferInfo bufferInfo;

    public CodecAudioSource(Music music, int userType) {
        this.music = music;
        this.userType = userType;
    }

    /**
     * Returns false when the resource can't be read, when track 0 is not audio, or when the
     * decoder can't be created or configured. On those paths the extractor stays allocated, and
     * close still releases it.
     */
    @Override
    public boolean open(String resource) {

        final String mime;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(resource);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "setDataSource error");
            return false;
        }
        // Only track 0 is examined; if it is not audio, open fails even when later tracks hold
        // audio.
        final MediaFormat format = extractor.getTrackFormat(0);
        if (format == null) {
            LogUtils.error(TAG, "format is null");
            return false;
        }

        mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("audio/")) {
            extractor.selectTrack(0);
            if (music != null) {
                music.setMime(mime);
                // KEY_DURATION is in microseconds, the same unit as the extractor sample times
                // that nextFrame compares against it.
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                music.setSampleRate(sampleRate);
                int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                music.setChannel(channel);
                long duration = format.getLong(MediaFormat.KEY_DURATION);
                music.setDuration(duration);
            }
            try {
                codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                codec.configure(format, null, null, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
            if (codec == null) {
                LogUtils.error(TAG, "Can't find video info!");
                return false;
            }

            // The buffer arrays are fetched after start, and the index-based dequeue calls in
            // nextFrame refer to them.
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();

            return true;
        }

        return false;
    }

    /**
     * timeUs is in microseconds. The seek lands on the previous sync sample, then skips every
     * sample at or before timeUs. A sample time of 0 or -1 (no samples left) also stops the loop.
     */
    public void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (extractor.getSampleTime() > 0 && extractor.getSampleTime() <= timeUs) {
            extractor.advance();
        }
        skipCount = seekMuteBytes;
        // Flushing after the extractor moves drops anything the codec decoded from the old
        // position.
        codec.flush();
    }

    /**
     * Returns null at end of stream, when the sample time reaches the music duration, after more
     * than 100 failed input waits, or on an IllegalStateException from the codec.
     */
    @Override
    public ByteFrame nextFrame() {

        while (true) {
            if (extractor.getSampleTime() >= music.getDuration()) {
                return null;
            }
            try {
                // Waits up to 1000 microseconds for a free input buffer; a negative index means
                // none was ready.
                int inIndex = codec.dequeueInputBuffer(1000);
                if (inIndex >= 0) {
                    errorCount = 0;
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // We shouldn't stop the playback at this point, just pass the EOS
                        // flag to the codec, we will get it again from the
                        // dequeueOutputBuffer
                        LogUtils.debug(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // The presentation time is read from the extractor before advance moves it
                        // to the next sample.
                        codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                } else {
                    errorCount++;
                    LogUtils.debug(TAG, "dequeueInputBuffer err counter: " + errorCount);
                    if (errorCount > 100) {
                        LogUtils.debug(TAG, "dequeueInputBuffer timeout too much: " + errorCount);
                        return null;
                    }
                }
                // Each pass queues at most one input sample and polls output once. Output can lag
                // behind input, so the loop repeats until a frame or end of stream is seen.
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                ByteBuffer out;
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        LogUtils.debug(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                        // Later output indices refer to the new array, so the cached one must be
                        // replaced before any buffer is read.
                        outputBuffers = codec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        final MediaFormat format = codec.getOutputFormat();
                        LogUtils.debug(TAG, "New format " + format);
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        LogUtils.debug(TAG, "dequeueOutputBuffer timed out!");
                        break;
                    default:
                        // The end-of-stream buffer carries no samples: the stream ends here.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && bufferInfo.size == 0) {
                            codec.releaseOutputBuffer(outIndex, false);
                            return null;
                        }
                        errorCount = 0;
                        out = outputBuffers[outIndex];
                        //prepare data
                        ByteFrame audio = (ByteFrame) AudioFramePool.getInstance().obtain(bufferInfo.size, userType);
                        audio.type = AbstractFrame.Type.frame;
                        ((Buffer) out).position(bufferInfo.offset);
                        ((Buffer) out).limit(bufferInfo.offset + bufferInfo.size);
                        // The position and limit set above confine the copy to the region the
                        // codec reported. clear then resets the buffer before it goes back to the
                        // codec.
                        out.get(audio.pcmData, 0, bufferInfo.size);
                        ((Buffer) out).clear();

                        // The data is already copied, so the buffer returns to the codec at once;
                        // false means it is not rendered to a surface.
                        codec.releaseOutputBuffer(outIndex, false);
                        //trim
                        if (skipCount > 0) {
                            for (int i = 0; i < audio.index; i++) {
                                audio.pcmData[i] = 0;
                                skipCount--;
                            }
                        }
                        return postProcess(audio);
                }

                // Reached only after one of the INFO_ cases, because the default case always
                // returns.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    LogUtils.debug(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    return null;
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void close() {
        // Stop and release each have their own try block. Any failure is swallowed and the field
        // is still cleared, so close can be called repeatedly.
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Converts the byte offset to milliseconds through Music, then to microseconds for seekTo; a
     * result of 2000 ms seeks to 2,000,000 µs.
     */
    @Override
    public void seek(long byteOffset) {
        seekTo(music.bytesToDuration(byteOffset) * 1000);
    }

    @Override
    public long toTime(long byteOffset) {
        return music.bytesToDuration(byteOffset);
    }

    @Override
    public long toByteOffset(long millis) {
        return music.durationToBytes(millis);
    }

    /**
     * Applied to every frame nextFrame returns; the default returns it unchanged, and an override
     * may transform or replace it.
     */
    protected ByteFrame postProcess(ByteFrame frame) {
        return frame;
    }
}
