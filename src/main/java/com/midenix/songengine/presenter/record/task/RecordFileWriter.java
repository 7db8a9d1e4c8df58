/*
 * Runs on its own thread as the consumer of songSession.recordQueue. run() deletes any existing
 * file at outputPath, opens a new one for random access, and calls writeFrames until a stop frame
 * arrives. Seek and compensate markers from MicRecordTask decide where the following audio lands
 * and how much of it is dropped. The running byte count is published to songSession.writtenBytes
 * after each write.
 */
package com.midenix.songengine.presenter.record.task;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Consumer of recordQueue. It writes raw PCM to outputPath, and songSession.seekByteOffset and writtenBytes
 * are byte offsets in that file.
 */
public class RecordFileWriter implements Runnable {
    private final String tag = RecordFileWriter.class.getSimpleName();
    private SongSingSession songSession;
    private String outputPath;
    private RandomAccessFile outputFile = null;
    /**
     * Bytes still to be dropped from the front of upcoming audio frames after a compensate marker.
     * The skip can span several frames.
     */
    private int pendingSkipBytes = 0;
    /**
     * Current end of written data as a file offset. A seek marker resets it to seekByteOffset, so
     * later audio overwrites the file from that point.
     */
    private long writtenBytes = 0;

    public RecordFileWriter(String outputPath, SongSingSession songSession) {
        this.outputPath = outputPath;
        this.songSession = songSession;
    }

    @Override
    public void run() {
        File file = new File(outputPath);
        // Deleting first ensures the new recording starts from an empty file, because opening in
        // "rw" mode would keep the old file's length.
        if (file.exists()) {
            file.delete();
        }
        try {
            // These counters are instance fields, so they are reset on each run.
            pendingSkipBytes = 0;
            writtenBytes = 0;
            outputFile = new RandomAccessFile(file, "rw");
            writeFrames();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputFile);
            // Leftover frames are dropped and recordStatus goes to idle, which also ends
            // MicRecordTask's loop if it is still running.
            songSession.clearRecordQueue();
            songSession.recordStatus = SongSingSession.RecordStatus.idle;
            LogUtils.debug(tag, "finally: " + songSession.recordStatus);
        }
    }

    private void writeFrames() throws IOException {
        while (true) {
            ByteFrame frame = songSession.recordQueue.take();
            if (frame == null) {
                break;
            }
            if (frame.type == AbstractFrame.Type.seek) {
                // move the write position
                outputFile.seek(songSession.seekByteOffset);
                // The byte count follows the file position, so the writtenBytes published after
                // the next write is seekByteOffset plus the bytes written since.
                writtenBytes = songSession.seekByteOffset;
            } else if (frame.type == AbstractFrame.Type.compensate) {
                // bytes of the following frames to skip
                pendingSkipBytes = songSession.skipBytes;
            } else if (frame.type == AbstractFrame.Type.frame) {
                if (pendingSkipBytes > 0) {
                    // Example: with pendingSkipBytes at 3000 and 2048-byte frames, the first frame
                    // is dropped whole, leaving 952. The second frame writes bytes 952 to 2047,
                    // which is 1096 bytes, and clears the counter.
                    if (frame.index < pendingSkipBytes) {
                        pendingSkipBytes -= frame.index;
                    } else {
                        int remaining = frame.index - pendingSkipBytes;
                        outputFile.write(frame.pcmData, pendingSkipBytes, remaining);
                        writtenBytes += remaining;
                        songSession.writtenBytes = writtenBytes;
                        pendingSkipBytes = 0;
                    }
                } else {
                    outputFile.write(frame.pcmData, 0, frame.index);
                    writtenBytes += frame.index;
                    songSession.writtenBytes = writtenBytes;
                }
                // Only audio frames go back to the pool. Marker frames are plain ByteFrames
                // created with new.
                AudioFramePool.getInstance().recycle(frame);
            } else if (frame.type == AbstractFrame.Type.stop) {
                break;
            }
        }
    }
}
