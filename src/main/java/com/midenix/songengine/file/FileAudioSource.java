/*
 * Reads raw bytes from a file as fixed-size pooled frames, tracking a byte position that can be
 * negative to prepend silence. seek and setStartTime place the position and the file pointer, and
 * setEndTime sets an optional stopping offset. nextFrame reads one frame per call and pads with
 * zeros past the data. Time conversions go through the AbstractAudio object, and open must run
 * before seek or nextFrame.
 */
package com.midenix.songengine.file;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.session.bean.AbstractAudio;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.source.TimedAudioSource;
import com.midenix.songengine.utils.IoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileAudioSource implements TimedAudioSource {
    private long fileLength;
    private RandomAccessFile file;
    private boolean stopAtEof = true;
    private AbstractAudio audio;
    private long position;//position as byte
    /**
     * Zero means no end offset, because nextFrame checks it only when it is positive.
     */
    private long endOffset; //offset as byte

    private int frameSize;

    private int userType;

    public FileAudioSource(AbstractAudio audio, int frameSize, int userType) {
        this.audio = audio;
        this.frameSize = frameSize;
        this.userType = userType;
    }

    @Override
    public void setEndTime(long endTimeInMillis) {
        endOffset = toByteOffset(endTimeInMillis);
    }

    @Override
    public void setStartTime(long startTimeInMillis) {
        seek(toByteOffset(startTimeInMillis));
    }

    @Override
    public long getPosition() {
        return toTime(position);
    }

    /**
     * A negative offset leaves the file at its start while position stays negative, so nextFrame
     * emits that many zero bytes before reading.
     */
    @Override
    public void seek(long byteOffset) {
        position = byteOffset;
        try {
            if (byteOffset < 0) {
                file.seek(0);
            } else {
                file.seek(byteOffset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long toTime(long byteOffset) {
        return audio.bytesToDuration(byteOffset);
    }

    @Override
    public long toByteOffset(long millis) {
        return audio.durationToBytes(millis);
    }

    @Override
    public boolean open(String resource) {
        try {
            file = new RandomAccessFile(resource, "r");
            this.fileLength = file.length();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ByteFrame nextFrame() {
        //开启stopAtEof时，读到文件末尾即停止
        if (stopAtEof && position >= fileLength) {
            return null;
        }
        if (endOffset > 0 && position >= endOffset) {
            return null;
        }

        ByteFrame frame = (ByteFrame) AudioFramePool.getInstance().obtain(frameSize, userType);
        try {
            // For example, with position -1000 and frameSize 4096, the loop writes 1000 zeros and
            // stops when position reaches 0. The remaining 3096 bytes then come from the file, and
            // position ends at 3096.
            if (position < 0) {
                int i = 0;
                while (i < frame.index) {
                    frame.pcmData[i] = 0;
                    i++;
                    position++;
                    if (position == 0) {
                        break;
                    }
                }
                if (i < frame.index) {
                    int count = readPadded(frame.pcmData, i, frame.index - i);
                    position += count;
                }
            } else {
                // readPadded always returns the full length, so index stays frameSize and position
                // advances by a whole frame even at the end of the file.
                frame.index = readPadded(frame.pcmData, 0, frame.index);
                position += frame.index;
            }
            return frame;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Zero-fills whatever the file could not supply, including all of it at end of file, and
     * reports length as read. Because of this, with stopAtEof false, frames past the data are
     * silent and stop only at a positive endOffset.
     */
    private int readPadded(byte[] buffer, int offset, int length) throws IOException {
        int count = file.read(buffer, offset, length);
        if (count > 0) {
            if (count < length) {
                for (int i = count; i < length; i++) {
                    buffer[offset + i] = 0;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = 0;
            }
        }

        return length;
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(file);
    }

    public void setStopAtEof(boolean stopAtEof) {
        this.stopAtEof = stopAtEof;
    }
}
