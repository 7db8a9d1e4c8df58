/*
 * Callback receiving a request id, a flag, a progress value and the caller's user data.
 */
package com.telnovel.tudcsdk.midcore.callback;

public interface EventCallback {

    void onEvent(int requestId, int flag, int progress, Object userData);

}
