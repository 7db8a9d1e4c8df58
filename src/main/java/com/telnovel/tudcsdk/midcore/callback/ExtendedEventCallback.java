/*
 * Callback reporting a request's outcome with code, message, HTTP status, result object and the
 * caller's user data.
 */
package com.telnovel.tudcsdk.midcore.callback;

public interface ExtendedEventCallback {

    void onExtendedEvent(int requestId, int flag, int code, String msg, int httpCode, Object result, Object userData);

}
