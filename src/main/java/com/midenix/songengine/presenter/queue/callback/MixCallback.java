/*
 * Session callback that adds a finished event flagged by completion.
 */
package com.midenix.songengine.presenter.queue.callback;

import com.midenix.songengine.session.listener.SessionCallback;

public interface MixCallback extends SessionCallback {

    void onFinished(boolean completed);

}
