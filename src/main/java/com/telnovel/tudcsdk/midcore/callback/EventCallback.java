package com.telnovel.tudcsdk.midcore.callback;

/**
 * Receives one event as three integer codes and an untyped payload.
 */
public interface EventCallback {

    void onEvent(int type, int type1, int type2, Object obj);

}
