/*
 * Buffers JSON events in memory and appends them, one Base64 line each, to the file stat.log on a
 * background thread. enqueue adds to pending and notifies lock, while run drains pending in order
 * and, when it is empty, flushes the stream and waits on lock. Writes and rotate share the
 * object's own monitor, so a rotation never splits a line. rotate renames stat.log to a
 * timestamped name that the uploader picks up.
 */
package com.dalvotix.stats;

import android.content.Context;
import android.util.Base64;

import com.dalvotix.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Vector;

import org.json.JSONObject;

public class LogWriter extends Thread {
    /**
     * The stream is opened lazily by writeLine and set back to null by rotate, so the next write
     * starts a fresh stat.log.
     */
    private FileOutputStream outputStream = null;

    private int writtenCount = 0;

    private Object lock = new Object();
    private Vector<JSONObject> pending = new Vector<JSONObject>();

    public void enqueue(JSONObject object) {
        if (object == null) return;

        synchronized (lock) {
            pending.add(object);
            lock.notify();
        }
    }

    private void writeLine(String line) {
        if (line == null) return;

        try {
            if (outputStream == null) {
                outputStream = MainApplication.getInstance().openFileOutput("stat.log", Context.MODE_PRIVATE | Context.MODE_APPEND);
            }
            outputStream.write((line + "\n").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NO_WRAP keeps the encoded event free of line breaks, so each event takes exactly one line.
     */
    private String encodeJson(JSONObject object) {
        return Base64.encodeToString(object.toString().getBytes(Charset.forName("utf-8")), Base64.NO_WRAP);
    }

    public void rotate() {
        File filesDir = MainApplication.getInstance().getFilesDir();
        File currentFile = new File(filesDir, "stat.log");
        File newFile = new File(filesDir, "stat.log." + System.currentTimeMillis());

        synchronized (this) {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
            if (currentFile.exists()) {
                currentFile.renameTo(newFile);
            }
            writtenCount = 0;
        }
    }

    @Override
    public void run() {
        while (true) {
            if (pending.size() > 0) {
                JSONObject object = pending.get(0);
                String line = encodeJson(object);

                synchronized (this) {
                    writeLine(line);
                    ++writtenCount;
                }

                // The event stays in pending until it is written, and only this thread removes
                // entries.
                pending.remove(0);

                // With maxBufferedEvents at 100, the 101st line since the last rotation triggers a
                // flush, which rotates the file and resets writtenCount.
                if (writtenCount > StatsReporter.maxBufferedEvents) {
                    StatsReporter.flush();
                }
            } else {
                synchronized (this) {
                    if (outputStream != null){
                        try {
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    synchronized (lock) {
                        // The emptiness check runs under lock, the same lock enqueue holds while
                        // adding, so a notify between the check and the wait cannot be missed.
                        if (pending.isEmpty()) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
