package com.telnovel.tudcsdk.midcore.callback;

public interface ExtendedEventCallback {

    /**
     * Like EventCallback, but also carries a string, a fourth code and two payloads.
     */
    void onExtendedEvent(int type, int type1, int type2, String str, int type3, Object obj, Object obj1);

}
