/*
 * Two helpers: closing a stream while ignoring errors, and reading the device output latency
 * through reflection with a fixed fallback.
 */
package com.midenix.songengine.utils;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;

public class IoUtils {

    /**
     * A null argument is ignored. An IOException is printed rather than thrown, while runtime
     * exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 50 whenever the method lookup, access or invocation fails, for example when the
     * method does not exist on the device.
     */
    public static int getOutputLatency(Context context) {
        int latency = 50;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // hidden API, looked up by reflection
            Method m1 = am.getClass().getMethod("getOutputLatency", int.class);
            latency = (Integer) m1.invoke(am, AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return latency;
    }


}
