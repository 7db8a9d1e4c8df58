/*
 * Loads the native processing library when the class loads and gives each subclass a native handle
 * field.
 */
package com.midenix.songengine.processor;

import com.belvolia.NativeLibraryLoader;

public abstract class AudioProcessor {

    static {
        NativeLibraryLoader.loadLibrary("sp-processor");
    }

    public static final Object LOCK = new Object();

    protected long handle;
}
