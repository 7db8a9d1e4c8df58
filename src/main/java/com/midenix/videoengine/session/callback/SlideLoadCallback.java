/*
 * Called on the loader thread once a preloaded image is ready, even if no bitmap was decoded.
 */
package com.midenix.videoengine.session.callback;

public interface SlideLoadCallback {
    void onLoaded();
}
